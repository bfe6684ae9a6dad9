/*
 * Callback contract a content screen uses to report searches, selections, per-item button taps,
 * loading results, scroll and visibility changes, and session or connection events to its host.
 * Every method is abstract, so an implementer must supply them all.
 */
package melnevex.library;

import android.view.View;

import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;

public interface ContentActionListener {
    public void onSearch(String s);
    public void onPageSelected(int position);
    public void onCheckedChanged(String id, boolean state);
    public void onTagSelected(String id, String title, int position);
    /**
     * Selection callbacks pass the whole BookInfo or WidgetInfo object, while the click callbacks
     * below pass only an id and title.
     */
    public void onBookSelected(BookInfo b, int position);
    public void onWidgetClicked(WidgetInfo t, int position);
    /**
     * These eight click callbacks share one signature: the tapped View plus the item's id, title
     * and list position.
     */
    public void onBookClick(View view, String id, String title, int position);
    public void onAuthorClick(View view, String id, String title, int position);
    public void onLikeClick(View view, String id, String title, int position);
    public void onCommentClick(View view, String id, String title, int position);
    public void onFollowClick(View view, String id, String title,int position);
    public void onDownloadClick(View view, String id, String title, int position);
    public void onReadClick(View view, String id, String title, int position);
    public void onShareClick(View view, String id, String title, int position);
    public void onRefresh();
    public void onDataLoaded();
    public void onError();
    public void onEmpty();
    public void onProgressChanged(int which, int progress);
    public void onScrollBottom();
    public void onScrollTop();
    public void onShow();
    public void onHide();
    public void onVisibilityChanged(boolean isVisible);
    public void onResume();
    public void onLogin();
    public void onLogout();
    public void onClose();
    public void onPause();
    public void onRetry();
    public void onDisconnected();
    public void onConnected();
    public void onSubscribe();
    public void onUnsubscribe();
}
