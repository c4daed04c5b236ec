/*
 * Reads and writes products and their links to crags in the Product and CragProduct tables.
 * linkToCrag calls saveProducts first, so each product row exists before the CragProduct row that
 * references it under the foreign keys AppDatabase enables. getProductsForCrag reads the products
 * back by following those link rows.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sollevik.sollevik.models.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDao {
    public SQLiteDatabase database;

    public ProductDao(SQLiteDatabase database) {
        this.database = database;
    }

    public List<Product> getProductsForCrag(int cragId) {
        List<Product> products = new ArrayList<>();

        // Joining through CragProduct returns only products linked to this crag. A crag with no
        // links, or an id with no Crag row, gives an empty list, and the row order is left to
        // SQLite.
        String selectProducts = "SELECT p.Id, p.Name, p.Brand, p.Description, p.LargeUrl, p.Url FROM Product p JOIN CragProduct cp ON p.Id = cp.ProductId JOIN Crag c ON cp.CragId = c.Id WHERE c.Id = ?";
        Cursor cursor = this.database.rawQuery(selectProducts, new String[] { Integer.toString(cragId) });

        if (cursor.moveToFirst()) {
            do {
                Product product = new Product();
                product.setId(cursor.getInt(0));
                product.setName(cursor.getString(1));
                product.setBrand(cursor.getString(2));
                product.setDescription(cursor.getString(3));
                // Column 4 is LargeUrl, so the product's photo holds the large image URL.
                product.setPhoto(cursor.getString(4));
                product.setUrl(cursor.getString(5));

                products.add(product);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return products;
    }

    public void linkToCrag(List<Product> products, int cragId) {
        // Products are written and committed in their own transaction first, so the links below
        // never refer to a missing Product row.
        this.saveProducts(products);

        this.database.beginTransaction();

        for (Product product : products) {
            // REPLACE on the (ProductId, CragId) key makes repeated linking harmless. Links
            // between this crag and products not in the list are left in place, and cragId must
            // exist in Crag for the foreign key to accept the row.
            SQLiteStatement statement = this.database.compileStatement("REPLACE INTO CragProduct (ProductId,CragId) VALUES(?,?);");
            statement.bindLong(1, product.getId());
            statement.bindLong(2, cragId);
            statement.executeInsert();

            statement.clearBindings();
        }

        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    public final void saveProducts(List<Product> products) {
        this.database.beginTransaction();

        try {
            for (Product product : products) {
                // REPLACE on the Id key overwrites any stored product with the same id, so saving
                // a list again updates rows instead of duplicating them; an empty list commits an
                // empty transaction.
                SQLiteStatement statement = this.database.compileStatement("REPLACE INTO Product (Id,Name,Brand,Description,LargeUrl,Url) VALUES(?,?,?,?,?,?);");
                statement.bindLong(1, product.getId());
                // bindString throws on null, so every text field must be non-null. If it throws,
                // the transaction is rolled back.
                statement.bindString(2, product.getName());
                statement.bindString(3, product.getBrand());
                statement.bindString(4, product.getDescription());
                statement.bindString(5, product.getPhoto());
                statement.bindString(6, product.getUrl());
                statement.executeInsert();

                statement.clearBindings();
            }

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
