/*
 * Reports this fragment as the current page when it becomes visible to the user or resumes, and
 * reports a leave on pause. isVisibleToUser defaults to true, so fragments whose hint is never set
 * are reported on every resume. hasTrace stops onResume from reporting a second time after
 * setUserVisibleHint has already done so.
 */
package com.yy.analytics;

import android.support.v4.app.Fragment;

public class UmsFragment extends Fragment {

    private boolean isVisibleToUser = true; // 同Fragment的默认值，不在ViewPager里时不会有人设置
    private boolean hasTrace = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // fragment可见
            if (isTrace()) {
                try {
                    // A missing activity throws here; the error is caught and printed, and
                    // hasTrace stays false.
                    UmsAgent.onCome(getActivity().getApplication(), this);
                    hasTrace = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onResume() {
        // Skips the report when the visibility hint already sent one since the last pause; a
        // hosting UmsActivity whose isUmsExit is true also suppresses it.
        if (isVisibleToUser && !hasTrace && isTrace()) {
            try {
                if (getActivity() instanceof UmsActivity) {
                    if (!((UmsActivity) getActivity()).isUmsExit()) {
                        UmsAgent.onCome(getActivity().getApplication(), this);
                    }
                } else {
                    UmsAgent.onCome(getActivity().getApplication(), this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared so that a later visibility change or resume can report again.
        hasTrace = false;
        super.onResume();
    }

    /**
     * 是否跟踪该fragment
     */
    protected boolean isTrace() {
        return true;
    }

    public void onPause() {
        super.onPause();
        // Cleared so that the next onResume reports again, even if the last report came from the
        // visibility hint.
        hasTrace = false;
        if (isVisibleToUser && isTrace()) {
            try {
                UmsAgent.onLeave(getActivity().getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
