/*
 * Owns the app's SQLite database and gives one shared writable connection to a set of data-access
 * objects. Callers build AppDatabase with a Context and must call open() before touching any
 * static DAO field. open() creates the nested helper, gets the writable database and stores a new
 * DAO for each area in static fields that the rest of the program reads directly. The helper
 * defines the schema: onConfigure turns on foreign keys, onCreate builds the tables for a fresh
 * file, and onUpgrade either moves an older schema forward step by step or drops and rebuilds it.
 */
package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.grade.AppPreferences;

public class AppDatabase {
    /**
     * These fields are static, so every caller sees the objects made by the latest open() call.
     * They stay null until the first open(), and all but cache wrap the same SQLiteDatabase
     * obtained there.
     */
    public static CragDao crags;
    public static SectorStore sectors;
    public static RouteDao routes;
    public static TopoDao topos;
    public static PhotoTable photos;
    public static TopoItemDao topoItems;
    public static MarkerTable markers;
    public static LegalInfoDao legalInfo;
    public static ClimberDao climbers;
    public static AscentDao ascents;
    public static CommentDao comments;
    public static ProductDao products;
    public static TeamStore teams;
    public static CragLikeDao cragLikes;
    /**
     * Unlike the other fields, cache is built without the database handle.
     */
    public static AppPreferences cache;
    public static PublicAscentStore publicAscents;
    public static RouteListQuery routeListQuery;
    public static ApproachPathDao approachPaths;
    /**
     * Assigned only in open(), so close() must not be called before open().
     */
    public DatabaseOpenHelper openHelper;
    public final Context context;

    /**
     * Only stores the Context; the database file is not touched until open().
     */
    public AppDatabase(Context context) {
        this.context = context;
    }

    public void close(){
        // Closing the helper closes the connection that every static DAO holds, so the DAOs must
        // not be used again until open() runs again.
        this.openHelper.close();
    }

    public AppDatabase open() throws SQLException {
        this.openHelper = new DatabaseOpenHelper(this.context);
        // Per SQLiteOpenHelper, this creates or opens the file and runs onConfigure, then
        // onCreate, onUpgrade or onDowngrade as the stored version requires, all before any DAO
        // receives the handle.
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        crags = new CragDao(db);
        sectors = new SectorStore(db);
        routes = new RouteDao(db);
        topos = new TopoDao(db);
        photos = new PhotoTable(db);
        topoItems = new TopoItemDao(db);
        markers = new MarkerTable(db);
        routeListQuery = new RouteListQuery(db);
        legalInfo = new LegalInfoDao(db);
        climbers = new ClimberDao(db);
        ascents = new AscentDao(db);
        publicAscents = new PublicAscentStore(db);
        comments = new CommentDao(db);
        approachPaths = new ApproachPathDao(db);
        products = new ProductDao(db);
        teams = new TeamStore(db);
        cragLikes = new CragLikeDao(db);
        cache = new AppPreferences();

        // Returning this allows new AppDatabase(context).open() in one expression.
        return this;
    }

    public static class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(final Context context) {
            // The helper compares version 44 with the version stored in the file to choose between
            // onCreate, onUpgrade and onDowngrade, so any schema change needs a higher number here
            // and a matching upgrade step.
            super(context, "Sollevik.db",null, 44);
        }

        @Override
        public void onConfigure(SQLiteDatabase database) {
            // SQLite leaves foreign keys off on each connection by default; without this call none
            // of the ON DELETE CASCADE or SET NULL clauses below would act, and deleting a Crag
            // would leave orphaned child rows.
            database.setForeignKeyConstraintsEnabled(true);
            super.onConfigure(database);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // LocalUpdatedAt defaults to the insert time in Unix seconds through
            // strftime('%s','now'); the other columns get values only from the DAOs.
            database.execSQL("CREATE TABLE Crag (Id INTEGER PRIMARY KEY, ServerId INTEGER, Name VARCHAR(45), Lat DECIMAL(10,8), Lng DECIMAL(11,8), Description TEXT, History TEXT, AccessInfo TEXT, FavouriteCount INTEGER, LocalUpdatedAt INTEGER DEFAULT (strftime('%s', 'now')), Offline INTEGER, GradeCounts TEXT, SportCount INTEGER, TradCount INTEGER, BoulderCount INTEGER, DataLevel INTEGER, PremiumActive INTEGER, ParamId TEXT, AccessStatus TEXT, MaintainerTeamId INTEGER, MaintainerTeamName TEXT, UserMaintainership INTEGER, MaintenanceState TEXT, Editable INTEGER, Deletable INTEGER, Suggestable INTEGER, Addable INTEGER, SyncRequired INTEGER, UpdatedAt INTEGER, ContentSyncRequired INTEGER, TopoImageLimit INTEGER, TopoItemLimit INTEGER, Location TEXT, NearbyCragIds TEXT, Visibility TEXT, PendingMaintainership TEXT, InReview INTEGER, DWSCount INTEGER, PublicAscentsJson TEXT, FrontPagePhotoId INTEGER );");
            // Crag, Sector and Route form a chain with ON DELETE CASCADE, so deleting one Crag
            // also removes its sectors and routes, and through the tables below, their topos, topo
            // items, public ascents and comments.
            database.execSQL("CREATE TABLE Sector (Id INTEGER PRIMARY KEY, ServerId INTEGER, CragId INTEGER NOT NULL, Name VARCHAR(45), Kind VARCHAR(10), Lat DECIMAL(10,8), Lng DECIMAL(11,8), EndLat DECIMAL(10,8), EndLng DECIMAL(11,8), SectorOrder INTEGER, SyncRequired INTEGER, Editable INTEGER, Deletable INTEGER, UpdatedAt INTEGER, FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE Route (Id INTEGER PRIMARY KEY, ServerId INTEGER, CragId INTEGER NOT NULL, SectorId INTEGER, Name VARCHAR(45), Genre VARCHAR(20), Grade VARCHAR(5), GradeInfo TEXT, Beta TEXT, Info TEXT, Rating FLOAT, Ascents INTEGER, VideoCount INTEGER," +
                                                "Crimpers INTEGER, Slopers INTEGER, Jugs INTEGER, CragRoute INTEGER, Fingery INTEGER, Powerful INTEGER, Dyno INTEGER, Endurance INTEGER, Technical INTEGER, Mental INTEGER, Roof INTEGER, Overhang INTEGER, Vertical INTEGER, Slab INTEGER, Traverse INTEGER, SitStart INTEGER, TopLastHold INTEGER, TradGearRequired INTEGER, Dangerous INTEGER, " +
                                                "EditorsDescription TEXT, EditorsRating FLOAT, RouteSetter TEXT, SettingYear INTEGER, Height INTEGER, DiscussionCount INTEGER, ThumbnailUrl TEXT, Pockets INTEGER, Tufas INTEGER, " +
                                                "UpdatedAt INTEGER, SyncRequired INTEGER, Editable INTEGER, Deletable INTEGER, Suggestion INTEGER, GradeInt INTEGER, FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE, FOREIGN KEY(SectorId) REFERENCES Sector(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE Topo (Id INTEGER PRIMARY KEY, ServerId INTEGER, SectorId INTEGER NOT NULL, SmallUrl TEXT, HugeUrl TEXT, ContentUri TEXT, Position INTEGER, SyncRequired INTEGER, UpdatedAt INTEGER," +
                                                 "Ours INTEGER,Suggestion INTEGER,Public INTEGER,FOREIGN KEY(SectorId) REFERENCES Sector(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            // CragId may be null here, so a photo can exist without a crag; when it is set, the
            // photo is deleted along with its crag.
            database.execSQL("CREATE TABLE Photo (Id INTEGER PRIMARY KEY, ServerId INTEGER, CragId INTEGER, DescriptionPhoto INTEGER, HistoryPhoto INTEGER, Caption TEXT, SmallUrl TEXT, HugeUrl TEXT, ContentUri TEXT, FavouriteCount INTEGER, UpdatedAt INTEGER, SectorOrder INTEGER, Deletable INTEGER, FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            // A topo item is removed when either its topo or its route is deleted, because both
            // keys cascade.
            database.execSQL("CREATE TABLE TopoItem (Id INTEGER PRIMARY KEY, ServerId INTEGER, TopoId INTEGER NOT NULL, RouteId INTEGER NOT NULL, PointsJson TEXT, " +
                                                     "SyncRequired INTEGER, Editable INTEGER, Deletable INTEGER, SectorOrder INTEGER, " +
                                                     "Ours INTEGER, Suggestion INTEGER, Public INTEGER, FOREIGN KEY(TopoId) REFERENCES Topo(Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                                                     "FOREIGN KEY(RouteId) REFERENCES Route(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE Marker (Id INTEGER PRIMARY KEY, ServerId INTEGER, CragId INTEGER NOT NULL, Lat DECIMAL(10,8), Lng DECIMAL(11,8), Kind VARCHAR(10), Info TEXT, FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            // LegalInfo has no key at all, so nothing in the schema stops two rows from sharing a
            // title.
            database.execSQL("CREATE TABLE LegalInfo (Title TEXT, Content TEXT);");
            // Both photo references use ON DELETE SET NULL, so deleting a Photo clears the
            // climber's link rather than deleting the climber.
            database.execSQL("CREATE TABLE Climber (Id INTEGER PRIMARY KEY, HomeTown TEXT, Username TEXT, FirstName TEXT, LastName TEXT, Email TEXT, ClimberPhotoId INTEGER, ClimberBackgroundPhotoId INTEGER, Subscription TEXT, " +
                                                    "SubscriptionPaidUntil TEXT, SubscriptionExpired INTEGER, ApiToken TEXT, LastSubStatus INTEGER, " +
                                                    "GradingSystem TEXT, TermsAccepted INTEGER, PrivacyAccepted INTEGER, PromotionalEmails INTEGER, SubCategory TEXT, " +
                                                    "Sex TEXT, Boulder INTEGER, Sport INTEGER, Trad INTEGER, Enjoys TEXT, CragsClimbed TEXT, " +
                                                    "CountriesClimbed TEXT, GradingSystemBoulder TEXT, GradingSystemSport TEXT, GradingSystemTrad TEXT, " +
                                                    "GradeTableJson TEXT, GradeSystemsJson TEXT, SubscriptionOnHold INTEGER, " +
                                                    "Onboarding2021 INTEGER, AppLang TEXT, ShowTicks TEXT, ShowTodos TEXT, FcmTokenAndroid TEXT, " +
                                                    "FOREIGN KEY(ClimberPhotoId) REFERENCES Photo(Id) ON DELETE SET NULL ON UPDATE CASCADE, " +
                                                    "FOREIGN KEY(ClimberBackgroundPhotoId) REFERENCES Photo(Id) ON DELETE SET NULL ON UPDATE CASCADE);");
            // Ascent is keyed by the pair of server ids and has no foreign keys, so its rows
            // remain when local Crag or Route rows are deleted.
            database.execSQL("CREATE TABLE Ascent (ServerId INTEGER NOT NULL, RouteServerId INTEGER NOT NULL, CragServerId INTEGER NOT NULL, " +
                                                   "AscentDate TEXT, AscentType TEXT, CragName TEXT, RouteName TEXT,Genre TEXT, Grade TEXT, RouteRating FLOAT,GradeOpinion TEXT, Info TEXT, Rating INTEGER, FirstAscent INTEGER, " +
                                                   "IsTodo INTEGER DEFAULT 0, SyncRequired INTEGER DEFAULT 0, ThumbnailUrl TEXT, CreatedAt INTEGER, GradeOpinionInt INTEGER, GradeInt INTEGER, PRIMARY KEY(ServerId, RouteServerId));");
            // Unlike Ascent, PublicAscent points at the local Route.Id and is removed along with
            // that route.
            database.execSQL("CREATE TABLE PublicAscent (Id INTEGER PRIMARY KEY, RouteId INTEGER, AscentDate TEXT, AscentType TEXT, GradeOpinion TEXT, Info TEXT, Rating INTEGER, FirstAscent INTEGER, IsTodo INTEGER DEFAULT 0, CreatedAt INTEGER, Climber TEXT, ClimberId INTEGER DEFAULT 0, GradeOpinionInt INTEGER, GradeInt INTEGER, " +
                                                         "FOREIGN KEY(RouteId) REFERENCES Route(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            // Type is the primary key, so there is at most one summary row per type.
            database.execSQL("CREATE TABLE AscentSummary (Type TEXT PRIMARY KEY, Years TEXT, Points TEXT);");
            database.execSQL("CREATE TABLE Comment (Id INTEGER PRIMARY KEY, RouteId INTEGER NOT NULL, Comment TEXT, Commenter TEXT, CommenterId INTEGER, CreatedAt INTEGER, FOREIGN KEY(RouteId) REFERENCES Route(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE ApproachPath (Id INTEGER PRIMARY KEY, CragId INTEGER NOT NULL, Name TEXT, PathPoints TEXT, Color TEXT, Visible INTEGER, FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE Product (Id INTEGER PRIMARY KEY, Name TEXT, Brand TEXT, Description TEXT, LargeUrl TEXT, Url TEXT);");
            // The composite primary key allows each product-crag pair only once, and the row is
            // dropped when either side is deleted.
            database.execSQL("CREATE TABLE CragProduct (ProductId INTEGER, CragId INTEGER, PRIMARY KEY(ProductId, CragId), FOREIGN KEY(ProductId) REFERENCES Product(Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                              "FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
            database.execSQL("CREATE TABLE Team (Id INTEGER PRIMARY KEY, Name TEXT, Verified INTEGER, PremiumTopoEditor INTEGER, UpdatedAt INTEGER);");
            // The upgrade step from version 35 creates CragLike with the same statement; the two
            // statements must stay identical.
            database.execSQL("CREATE TABLE CragLike (Id INTEGER PRIMARY KEY, ServerId INTEGER, CragId INTEGER, ClimberId INTEGER, Name TEXT, SmallUrl TEXT, CreatedAt TEXT, FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
        }

        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Only records the lower version and leaves tables and data as they are. The default
            // SQLiteOpenHelper behaviour would throw here, which would make open() fail.
            database.setVersion(newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Runs on every upgrade, before both the step-by-step migration and the full rebuild.
            AppPreferences.clearOfflineFlags();
            // Cases fall through so every later migration step runs as well;
            // unknown old versions drop and recreate all tables.
            switch (oldVersion) {
                // Example: a file at version 38 enters at case 38 and then runs the steps for 39,
                // 40, 41/42 and 43 before the break. Each column these steps add also appears in
                // onCreate. SQLiteOpenHelper runs onUpgrade inside a transaction, so a failing
                // statement rolls back every step and keeps the old version for the next open.
                case 33:
                    database.execSQL("ALTER TABLE Crag ADD COLUMN DWSCount INTEGER");
                case 34:
                    database.execSQL("ALTER TABLE Photo ADD COLUMN Deletable INTEGER");
                case 35:
                    // Uses the same definition as onCreate, because files older than version 36
                    // never had this table.
                    database.execSQL("CREATE TABLE CragLike (Id INTEGER PRIMARY KEY, ServerId INTEGER, CragId INTEGER, ClimberId INTEGER, Name TEXT, SmallUrl TEXT, CreatedAt TEXT, FOREIGN KEY(CragId) REFERENCES Crag(Id) ON DELETE CASCADE ON UPDATE CASCADE);");
                case 36:
                    database.execSQL("ALTER TABLE Crag ADD COLUMN PublicAscentsJson TEXT");
                case 37:
                    database.execSQL("ALTER TABLE Climber ADD COLUMN GradingSystemBoulder TEXT");
                    database.execSQL("ALTER TABLE Climber ADD COLUMN GradingSystemSport TEXT");
                    database.execSQL("ALTER TABLE Climber ADD COLUMN GradingSystemTrad TEXT");
                    database.execSQL("ALTER TABLE PublicAscent ADD COLUMN GradeOpinionInt INTEGER");
                    database.execSQL("ALTER TABLE PublicAscent ADD COLUMN GradeInt INTEGER");
                    database.execSQL("ALTER TABLE Ascent ADD COLUMN GradeOpinionInt INTEGER");
                    database.execSQL("ALTER TABLE Ascent ADD COLUMN GradeInt INTEGER");
                    database.execSQL("ALTER TABLE Route ADD COLUMN GradeInt INTEGER");
                case 38:
                    database.execSQL("ALTER TABLE Climber ADD COLUMN GradeTableJson TEXT");
                    database.execSQL("ALTER TABLE Climber ADD COLUMN GradeSystemsJson TEXT");
                case 39:
                    database.execSQL("ALTER TABLE Crag ADD COLUMN FrontPagePhotoId INTEGER");
                case 40:
                    database.execSQL("ALTER TABLE Climber ADD COLUMN SubscriptionOnHold INTEGER");
                // Version 41 has no step of its own and falls into the 42 block.
                case 41:
                case 42:
                    database.execSQL("ALTER TABLE Climber ADD COLUMN Onboarding2021 INTEGER");
                    database.execSQL("ALTER TABLE Climber ADD COLUMN AppLang TEXT");
                    database.execSQL("ALTER TABLE Climber ADD COLUMN ShowTicks TEXT");
                    database.execSQL("ALTER TABLE Climber ADD COLUMN ShowTodos TEXT");
                case 43:
                    database.execSQL("ALTER TABLE Climber ADD COLUMN FcmTokenAndroid TEXT");

                    // This break is the only thing that stops the fall-through from reaching the
                    // default rebuild.
                    break;
                // Reached for any old version before 33. All local data in these tables is lost,
                // and onCreate rebuilds the current schema.
                default:
                    database.execSQL("DROP TABLE IF EXISTS Crag");
                    database.execSQL("DROP TABLE IF EXISTS Sector");
                    database.execSQL("DROP TABLE IF EXISTS Route");
                    database.execSQL("DROP TABLE IF EXISTS Topo");
                    database.execSQL("DROP TABLE IF EXISTS Photo");
                    database.execSQL("DROP TABLE IF EXISTS TopoItem");
                    database.execSQL("DROP TABLE IF EXISTS Marker");
                    database.execSQL("DROP TABLE IF EXISTS LegalInfo");
                    database.execSQL("DROP TABLE IF EXISTS Climber");
                    database.execSQL("DROP TABLE IF EXISTS Ascent");
                    database.execSQL("DROP TABLE IF EXISTS PublicAscent");
                    database.execSQL("DROP TABLE IF EXISTS AscentSummary");
                    database.execSQL("DROP TABLE IF EXISTS Comment");
                    database.execSQL("DROP TABLE IF EXISTS ApproachPath");
                    database.execSQL("DROP TABLE IF EXISTS Product");
                    database.execSQL("DROP TABLE IF EXISTS CragProduct");
                    database.execSQL("DROP TABLE IF EXISTS Team");
                    database.execSQL("DROP TABLE IF EXISTS CragLike");

                    // Rebuilding through onCreate makes the recreated schema match a fresh
                    // install.
                    onCreate(database);
                    break;
            }
        }
    }
}
