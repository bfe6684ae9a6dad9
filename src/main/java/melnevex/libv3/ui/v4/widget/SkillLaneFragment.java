/*
 * Full-screen widget list for skill-lane content, built on BaseWidgetFragment. newInstance stores
 * the link URL, page title and SKILLLANE content-type value in the arguments that the base class
 * reads back. loadData asks the base class to fetch the sort menu and then the first page, and its
 * callback replaces the grid. initAdapter supplies the pagination callback, which appends each
 * further page or marks paging done when a page comes back empty. Every widget is tagged
 * SKILLLANE, whatever its data.
 */
package melnevex.libv3.ui.v4.widget;

import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melnevex.lib.data.type.ContentType;
import melnevex.library.R;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.v4.widget.base.BaseWidgetFragment;

public class SkillLaneFragment extends BaseWidgetFragment {

    /**
     * These keys must match the ones read in BaseWidgetFragment.getLinkUrl2 and getPageTitle. A
     * missing URL makes onCreate show a toast and skip the menu setup.
     */
    public static SkillLaneFragment newInstance(String linkUrl, String title) {
        SkillLaneFragment fragment = new SkillLaneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LINK_URL_KEY", linkUrl);
        bundle.putString("TITLE_PAGE_KEY", title);
        bundle.putInt("CONTENT_TYPE_INT_KEY", ContentType.SKILLLANE.getIntValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public <T extends WidgetInfoServiceV4> ContentType getContentType(final T item) {
        return ContentType.SKILLLANE;
    }

    @Override
    protected int getSpanCount() {
        // Uses the skilllane_span_count resource when com.app.AppConfig.isTablet is set, otherwise a fixed 2
        // columns.
        return com.app.AppConfig.isTablet ? getResources().getInteger(R.integer.skilllane_span_count) : 2;
    }

    @Override
    protected void loadData() {
        // This callback is not called by loadCategories itself. It is passed through
        // showSortOptions to loadFromUrl, so it handles the first page of the first sort item and
        // the pages loaded by sort-tab taps.
        super.loadCategories(new Callback<WidgetRequestResultServiceV4>() {
            @Override
            public void onResponse(Call<WidgetRequestResultServiceV4> call, Response<WidgetRequestResultServiceV4> response) {
                if (response.isSuccessful()) {
                    // loaded is set before the empty check, so an empty first page still counts as
                    // loaded and onStart will not fetch it again.
                    loaded = true;
                    WidgetRequestResultServiceV4 result = response.body();
                    setLoading(false);
                    if (result == null || result.getData() == null
                            || org.springframework.util.CollectionUtils.isEmpty(result.getData().getList())) {
                        return;
                    }
                    // Replaces any rows already shown, treating the result as a fresh first page.
                    onWidgetsLoaded(result.getData().getList(), result.getData().getImageUrl());
                } else {
                    // Clearing loaded makes the next onStart retry loadData.
                    loaded = false;
                    setLoading(false);
                }
            }

            @Override
            public void onFailure(Call<WidgetRequestResultServiceV4> call, Throwable t) {
                loaded = false;
                setLoading(false);
            }
        });
    }

    @Override
    protected void createContent() {

    }

    @Override
    protected void initAdapter() {
        // Used only for the pages that the scroll listener requests through loadPage.
        super.setupAdapter(new Callback<WidgetRequestResultServiceV4>() {
            @Override
            public void onResponse(Call<WidgetRequestResultServiceV4> call, Response<WidgetRequestResultServiceV4> response) {
                if (response.isSuccessful()) {
                    setLoading(false);
                    WidgetRequestResultServiceV4 result = response.body();
                    if (result == null
                            || result.getData() == null
                            || org.springframework.util.CollectionUtils.isEmpty(result.getData().getList())) {
                        // An empty page sets paging, so refreshContainer returns true and the
                        // scroll listener stops requesting pages until a swipe refresh or a sort
                        // tap clears it.
                        setPaging(true);
                        return;
                    }
                    // Appends to the rows already shown. A null body or null data takes the
                    // empty-page branch instead.
                    appendWidgets(result.getData().getList());
                } else {
                    setLoading(false);
                }
            }

            @Override
            public void onFailure(Call<WidgetRequestResultServiceV4> call, Throwable t) {
                setLoading(false);
            }
        });
    }
}
