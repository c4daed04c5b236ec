package app.profile.ascents;

import com.sollevik.sollevik.models.Ascent;

import app.crag.loader.AscentRepository;
import app.profile.AscentsPresenter;
import app.profile.DataView;

import java.util.List;

public class AscentsPresenterImpl implements AscentsPresenter {
    private DataView<List<Ascent>> view;
    private AscentRepository model;

    public AscentsPresenterImpl(DataView<List<Ascent>> view) {
        this.view = view;
        model = new AscentRepository();
    }

    private AscentRepository.AscentsCallback createCallback() {
        return listWrapper -> {
            // A null wrapper from the repository is dropped and the view is left unchanged.
            if (listWrapper != null)
                view.showItems(listWrapper.getAscents());
        };
    }

    @Override
    public void onDestroy() {
        model.cancelSummaryRequest();
    }

    @Override
    public void loadAscents(String[] params) {
        // Only params[0] is read; any text other than "true" means all ascents.
        model.loadCachedAscents(params[0].equals("true"), createCallback());
    }
}
