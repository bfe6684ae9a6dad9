/*
 * Shows a course's chapter list, with a header row at each change of parent section, each
 * chapter's duration as minutes and seconds, and a preview label. Before rows can be clicked, the
 * caller must supply the chapters and course ID, the preview callback, the lane info and the
 * course info through the setters. A play click sends a preview chapter to the callback. Otherwise
 * it sends a logged-out user to login, lets a user with access start playback, opens the borrow
 * dialog while issues remain, and otherwise runs checkEnrollment. That reservation lookup either
 * offers enroll() or shows the existing reserve list.
 */
package melnevex.libv3.ui.skilllane.adapter2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.recycler.adapter.AdapterConfig;
import com.recycler.adapter.BaseAdapter;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;

import app.auth.SessionManager;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChaptersInfoServiceV4;
import melnevex.lib.response.ApiError;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.libv3.api.ServiceHub;
import melnevex.library.R;
import melnevex.libv3.service.shop.SkillLaneInfo;
import melnevex.libv3.servicev4.purchase.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.utilities.DownloadedBookManager;
import services.tk.book.ReserveItem;
import services.tk.book.ReserveList;
import services.tk.book.ReserveListRequest;
import services.tk.book.ItemClaimRequest;
import services.tk.ui.ItemListDialogFragment;

public class ChaptersAdapter extends BaseAdapter {

    /**
     * Parent adapter: it answers whether access is granted, performs borrowing, and owns the
     * holder whose layouts enroll() switches after a successful reservation.
     */
    private SkillLaneAdapter listener;
    private SkillLaneInfo laneInfo;
    /**
     * Set together with the chapter list and passed as the course argument when playback starts.
     */
    private String courseId;
    private ApiRequestService spiceManager = new ApiRequestService(JacksonSpringAndroidSpiceService.class);
    private SkillLaneInfoServiceV4 courseInfo;
    /**
     * Recomputed from scratch on every successful reservation lookup, so a previous result never
     * carries over.
     */
    private boolean enrolled;

    private FragmentActivity activity;

    /**
     * Headers compare each row only with the row before it, so chapters of one parent must sit
     * next to each other or a section gets several headers.
     */
    private ArrayList<SkillLaneChaptersInfoServiceV4> chapters;
    /**
     * Receives the chapter when a row with a preview is played.
     */
    private com.async.task.TaskLoader.Callback<SkillLaneChaptersInfoServiceV4> callback;

    public ChaptersAdapter(AdapterConfig _observer, FragmentActivity _activity, SkillLaneAdapter _listener) {
        super(_observer);
        this.activity = _activity;
        this.listener = _listener;
    }

    public void setLaneInfo(SkillLaneInfo laneInfo) {

        this.laneInfo = laneInfo;
    }

    /**
     * Only stores the values; the caller must trigger a refresh for rows to change.
     */
    public void setChapters(ArrayList<SkillLaneChaptersInfoServiceV4> _chapters, String _courseId) {
        this.chapters = _chapters;
        this.courseId = _courseId;
    }
    public void setCallback(com.async.task.TaskLoader.Callback<SkillLaneChaptersInfoServiceV4> callback) {
        this.callback = callback;
    }

    public void setCourseInfo(SkillLaneInfoServiceV4 courseInfo) {
        this.courseInfo = courseInfo;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        bindChapter((ChapterViewHolder) holder, position);
    }

    public ChapterViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h, parent, false);
        return new ChapterViewHolder(view);
    }

    /**
     * Fills one row and wires its play button. A null chapter leaves the row unbound.
     */
    public void bindChapter(final ChapterViewHolder holder, final int position) {
        final SkillLaneChaptersInfoServiceV4 ins = chapters.get(position);
        if (ins == null) {
            return;
        }

        // A header shows on the first row and wherever the parent ID differs from the previous
        // row's, ignoring case. With parent IDs A, A, B, rows 0 and 2 get headers and row 1 shows
        // the parent header view instead. getParentID must not return null.
        if ((position == 0) || !ins.getParentID().equalsIgnoreCase(chapters.get(position - 1).getParentID())) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.parentName.setText(ins.getParentName());
            holder.parentHeader.setVisibility(View.GONE);
        } else {
            holder.headerView.setVisibility(View.GONE);
            holder.parentName.setText("");
            holder.parentHeader.setVisibility(View.VISIBLE);
        }
        holder.chapterName.setText(ins.getName());
        // Used when reading or formatting the duration throws.
        String durationString = "00.00";
        try {
            float duration = ins.getDuration();
            // Duration is taken as seconds, and minutes wrap at 60. For 3725, second = 3725 % 60 =
            // 5 and minute = 62 % 60 = 2, so "02:05" is shown.
            int second = ((int) duration) % 60;
            int minute = ((int) (duration / 60f)) % 60;
            durationString = String.format("%02d:%02d", minute, second);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.durationText.setText(durationString);

        if (ins.isHavePreview()) {
            holder.previewLabel.setVisibility(View.VISIBLE);
        } else {
            holder.previewLabel.setVisibility(View.GONE);
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the list again at click time using the position captured at bind time, so
                // a replaced list is read at that index.
                final SkillLaneChaptersInfoServiceV4 ins = chapters.get(position);
                // Previews skip every login and access check.
                if (ins.isHavePreview()) {
                    callback.onResult(ins);
                } else if (!SessionManager.getInstance().isLoggedIn()) {
                    // A logged-out user gets a toast, is sent to login, and this screen is closed.
                    Toast.makeText(activity, activity.getResources().getString(R.string.bz), Toast.LENGTH_SHORT)
                            .show();
                    AppStateHolder.getInstance().getDataProvider().showLogin(false);
                    activity.finish();
                } else {
                    // A user with access starts the chapter (even when they hold the last
                    // copy). Else, with no issues left to borrow, the user goes to the
                    // reservation flow, and otherwise is asked to borrow.
                    if (listener.isAccessGranted()) {
                        showStartDialog(ins);
                    } else {
                        // With no issues left to borrow, the reservation lookup decides what to
                        // offer next.
                        if (laneInfo.getRemainingIssues() == 0) {
                            checkEnrollment();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setTitle("กรุณาทำการยืมเพื่อเริ่มชม");
                            // The course name becomes the dialog message only when it is
                            // non-empty; courseInfo itself must already be set.
                            if (!TextUtils.isEmpty(courseInfo.getName()))
                                alertDialog.setMessage("" + courseInfo.getName());
                            alertDialog.setPositiveButton("ยืม", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Borrowing is delegated to the parent adapter with the lane
                                    // code.
                                    listener.borrowIssue(laneInfo.getCode());
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setNegativeButton("เอาไว้ก่อน", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create().show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs only for a logged-in user; otherwise it does nothing. It fetches the current
     * reservations and shows one of two dialogs, depending on whether the lane code is among them.
     */
    public void checkEnrollment() {

        // Looks up whether this course is already in the user's reserve list
        if (SessionManager.getInstance().isLoggedIn()) {

            String token = SessionManager.getInstance().getSession().getToken().getNumericId();
            ServiceHub.Companion.getInstance().getTkShopAPI().getCurrentReservation(token, new ResultListener<ReserveListRequest>() {
                @Override
                public void onSuccess(ReserveListRequest reserveListRequest) {
                    // Reset before scanning so the flag reflects only this response.
                    enrolled = false;
                    ReserveList list = reserveListRequest.getData();
                    for (ReserveItem item : list.getItems()) {
                        // Matches on exact, case-sensitive book code against the lane code; the
                        // first match ends the scan.
                        if (item.getBookCode().equals(laneInfo.getCode())) {
                            enrolled = true;
                            break;
                        }
                    }
                    if (!enrolled) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle("จองคอร์สออนไลน์เพื่อเริ่มชม");
                        if (!TextUtils.isEmpty(courseInfo.getName()))
                            alertDialog.setMessage("" + courseInfo.getName());
                        alertDialog.setPositiveButton("จอง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                enroll(laneInfo.getCode());
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton("เอาไว้ก่อน", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.create().show();
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("คอร์สนี้อยู่ระหว่างการจอง");
                        if (!TextUtils.isEmpty(courseInfo.getName()))
                            builder.setMessage("" + courseInfo.getName());
                        builder.setPositiveButton("ดูรายการจอง", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the reserve list fragment also finishes the activity.
                                ItemListDialogFragment newFragment = ItemListDialogFragment.newInstance();
                                newFragment.setListener(new ItemListDialogFragment.DismissCallback() {
                                    @Override
                                    public void onDismiss() {
                                        activity.finish();
                                    }
                                });
                                newFragment.show(activity.getSupportFragmentManager(), "ListRederveQ");
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("ปิด", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }

                // A not-modified response and a failure show nothing to the user.
                @Override
                public void onNotModified(ReserveListRequest reserveListRequest) {
                }

                @Override
                public void onFailure(String s) {

                }

                @Override
                public void onApiError(ApiError apiError) {
                    // Only a 401 is acted on, handing off to the app's unauthorized handling;
                    // other API errors are silent.
                    if (apiError.getCode() == 401) {
                        AppStateHolder.getInstance().getDataProvider().onUnauthorized();
                    }

                }
            });
        }
    }

    /**
     * Reserves the item with the given code while a loading dialog shows. It reads the session
     * token without a login check; it is reached only through checkEnrollment, which runs only
     * when logged in.
     */
    public void enroll(final String code) {
        final LoadingDialogHelper loadingDialog = new LoadingDialogHelper(activity);
        loadingDialog.showMessage(false, activity.getString(R.string.aH));
        String token = SessionManager.getInstance().getSession().getToken().getNumericId();
        ServiceHub.Companion.getInstance().getTkShopAPI().reserveBook(token, code, new ResultListener<ItemClaimRequest>() {

            @Override
            public void onSuccess(ItemClaimRequest itemClaimRequest) {
                // Every callback path dismisses the loading dialog, so it does not stay on screen
                // whatever the outcome.
                loadingDialog.dismiss();
                // The server's message is shown whether or not the reservation succeeded.
                Toast.makeText(activity, itemClaimRequest.getData().getMessage(), Toast.LENGTH_LONG).show();
                // Guarded because the parent adapter reference may be null. A refused reservation
                // keeps the layouts.
                if(listener!=null && itemClaimRequest.getData().isSuccess()) {
                    listener.getHolder().getBorrowedLayout().setVisibility(View.GONE);
                    listener.getHolder().getReturnLayout().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNotModified(ItemClaimRequest itemClaimRequest) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String s) {
                loadingDialog.dismiss();
            }

            @Override
            public void onApiError(ApiError apiError) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation, then starts playback under a progress dialog that the playback
     * callback dismisses.
     */
    private void showStartDialog(final SkillLaneChaptersInfoServiceV4 ins) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("เริ่มบทเรียน");
        if (!TextUtils.isEmpty(ins.getName()))
            alertDialog.setMessage(ins.getName());
        alertDialog.setPositiveButton("เริ่ม", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final ProgressDialog dialog2 = ProgressDialog.show(activity, "", activity.getString(R.string.aH));
                // The chapter ID must be numeric, because Integer.parseInt throws
                // NumberFormatException otherwise.
                DownloadedBookManager.getInstance2().playSkillLaneCourse(ins.getParentCourseID(), courseId, Integer.parseInt(ins.getId()), activity, LibraryManager.getDefault().getApiSession().getSpiceManager(), new com.async.task.TaskLoader.Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {

                        // Once the activity is finishing, the progress dialog is left alone.
                        if (activity.isFinishing()) {
                            return;
                        }

                        if (dialog2 != null && dialog2.isShowing()) {
                            dialog2.dismiss();
                        }
                    }
                });
            }
        });
        alertDialog.setNegativeButton("เอาไว้ก่อน", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public int getItemCount() {
        // Before setChapters is called the list has no rows.
        if (chapters == null) {
            return 0;
        }
        return chapters.size();
    }


    /**
     * Looks each row view up once when the holder is created, so binding only sets text and
     * visibility.
     */
    static class ChapterViewHolder extends RecyclerView.ViewHolder {
        private TextView parentName;
        private TextView chapterName;
        private TextView previewLabel;
        private TextView durationText;
        private View playButton;
        private View headerView;
        private View parentHeader;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.dK);
            parentName = itemView.findViewById(R.id.gi);
            parentHeader = itemView.findViewById(R.id.jg);
            chapterName = itemView.findViewById(R.id.gk);
            playButton = itemView.findViewById(R.id.bw);
            previewLabel = itemView.findViewById(R.id.gh);
            durationText = itemView.findViewById(R.id.gj);
        }
    }
}
