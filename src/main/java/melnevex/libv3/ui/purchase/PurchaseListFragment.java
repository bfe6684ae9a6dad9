/*
 * Variant fixed to type 4 whose options are built locally from the audio catalog item's info
 * instead of the server. setBook fills the shared list before the book is stored, loadItems does
 * nothing, and onCreateView hides the progress bar that setup turns on.
 */
package melnevex.libv3.ui.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfo;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.libv3.ui.product.model.catalog.AudioCatalogItem;
import melnevex.libv3.ui.product.model.catalog.CatalogItem;
import melnevex.libv3.ui.product.model.catalog.ObAudioCatalogItem;
import melnevex.libv3.ui.product.model.purchase.PurchaseOption;
import melnevex.libv3.ui.product.model.purchase.PurchaseOptionFactory;

public class PurchaseListFragment extends PurchaseDialogFragment {

    public PurchaseListFragment(com.octo.android.robospice.SpiceManager spiceService) {
        super(4);
    }

    @Override
    public void setBook(CatalogItem book) {
        // Only the two audio item kinds add rows; any other book adds none.
        List<PurchaseOption> options = new ArrayList<>();
        if (book instanceof ObAudioCatalogItem) {
            options.addAll(PurchaseOptionFactory.createOptions(((ObAudioBookInfo) book.getInfo())));
        } else if (book instanceof AudioCatalogItem){
            options.addAll(PurchaseOptionFactory.createOptions(((AudioCatalogBookInfo) book.getInfo())));
        }

        getItems().addAll(options);

        super.setBook(book);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Nothing else hides the progress bar here, since loadItems is empty.
        hideProgress();
        return view;
    }

    @Override
    protected void loadItems() {

    }
}
