/*
 * A draggable floating panel with voice recording or playback controls, driven by the static state
 * of VoiceManager. initVoice builds one wrapper layout holding two menus: a record menu (handle,
 * stop, pause/resume, delete) and a play menu (handle, stop, pause/resume), all hidden at first.
 * show() and Resumed() call setButtonImage, which reads VoiceManager to choose the visible menu
 * and its toggle icon. While the view is attached it receives VoiceManager state callbacks that
 * morph the toggle icons. The owner must feed touch events to onTouch so the user can drag the
 * panel by its handle, and onLayout keeps the panel inside the view's bounds.
 */
package com.samsung.android.sdk.composer.voice;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.util.SpenAnalyticsUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;
import com.samsung.android.spr.drawable.animation.interpolator.SineInOut33;

/**
 * The whole view is moved with setX/setY, in both drag and layout clamping, so the panel's
 * position is this view's translation inside its parent; mVoiceAnimationLayout is the part that
 * fades and scales.
 */
public class FloatingVoiceView extends RelativeLayout {

    /**
     * The record menu's "Play" button is its pause/resume toggle; stop and delete sit on either
     * side of it.
     */
    private ImageButton mRecord_StopButton;
    private ImageButton mRecord_PlayButton;
    private ImageButton mRecord_DeleteButton;
    private ImageButton mPlay_StopButton;
    private ImageButton mPlay_PlayButton;
    /**
     * Drag handles; a drag starts only from a touch inside the handle of whichever menu is
     * visible.
     */
    private ImageView mRecord_Touch;
    private ImageView mPlay_Touch;

    /**
     * Offset between the touch point and the view position at ACTION_DOWN, subtracted on every
     * move so the panel keeps the spot where it was grabbed.
     */
    private int dX = 0;
    private int dY = 0;
    /**
     * Size of this view from the last onLayout; the bounds used when clamping the position in
     * onLayout and onTouch.
     */
    private int mMaxX = 0;
    private int mMaxY = 0;
    /**
     * Record menu size plus one pixel, recomputed in each onLayout and used as the panel size for
     * clamping even while the smaller or larger play menu is shown.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * True from an ACTION_DOWN on the handle until ACTION_UP; ACTION_MOVE drags only while it is
     * set.
     */
    private boolean mTouchDown = false;
    /**
     * Logical shown state, set at the start of show/hide rather than when the animation ends; it
     * gates the state callbacks and all touch handling.
     */
    private boolean mVisible = false;

    private RelativeLayout mVoiceAnimationLayout;
    private LinearLayout mVoiceRecordMenuLayout;
    private LinearLayout mVoicePlayMenuLayout;
    /**
     * Read once in initVoice; in RTL the margins are mirrored, and X positions are kept as
     * non-positive offsets (see onTouch and onLayout).
     */
    private boolean mLayoutRTL = false;
    /**
     * Used only by the delete button; while null, delete just logs.
     */
    SpenFloatingVoiceViewListener mFloatingVoiceViewListener = null;

    /**
     * Only the pause and resume callbacks act, and only while the panel is shown; every other
     * callback is empty.
     */
    VoiceManager.OnStateChanged mVoiceListener = new VoiceManager.OnStateChanged() {
        @Override
        public void OnInfo(SpenContentVoice voiceObject, int what) {

        }

        @Override
        public void Record_onStarted(SpenContentVoice voiceObject, String temFilePath) {

        }

        @Override
        public void Record_onCancelled(SpenContentVoice voiceObject) {
        }

        @Override
        public void Record_onError(SpenContentVoice voiceObject, int error) {
        }

        @Override
        public void Record_onResumed(SpenContentVoice voiceObject) {
            if (mVisible) {
                // Recording resumed: plays the frames forward (rev true, 01 to 09) to morph the
                // toggle toward its pause look.
                setMorphingAnimation(mRecord_PlayButton, true, R.drawable.sdk_memo_voice_btn_ic_pause, "sdk_vr_rec_pause_", 9, 20, getContext());
            }
        }

        @Override
        public void Record_onStopped(SpenContentVoice voiceObject) {

        }

        @Override
        public void Record_onPaused(SpenContentVoice voiceObject) {
            if (mVisible) {
                // Recording paused: the same frame set played backward (09 to 01).
                setMorphingAnimation(mRecord_PlayButton, false, R.drawable.sdk_memo_voice_btn_ic_recording, "sdk_vr_rec_pause_", 9, 20, getContext());
            }

        }

        @Override
        public void Record_onUpdateTime(SpenContentVoice voiceObject, int time) {

        }

        @Override
        public void Play_onStarted(SpenContentVoice voiceObject) {

        }

        @Override
        public void Play_onStopped(SpenContentVoice voiceObject) {

        }

        @Override
        public void Play_onComplete(SpenContentVoice voiceObject) {

        }

        @Override
        public void Play_onPaused(SpenContentVoice voiceObject) {
            if (mVisible) {
                // Playback paused: plays the pause-to-play frames forward.
                setMorphingAnimation(mPlay_PlayButton, true, R.drawable.sdk_memo_voice_btn_ic_play, "sdk_vr_pause_play_", 9, 20, getContext());
            }
        }

        @Override
        public void Play_onResumed(SpenContentVoice voiceObject) {
            if (mVisible) {
                // Playback resumed: the same frames played backward.
                setMorphingAnimation(mPlay_PlayButton, false, R.drawable.sdk_memo_voice_btn_ic_pause, "sdk_vr_pause_play_", 9, 20, getContext());
            }
        }

        @Override
        public void Play_onError(SpenContentVoice voiceObject, int what) {

        }

        @Override
        public void Play_onPrepared(SpenContentVoice voiceObject, int duration) {

        }

        @Override
        public void Play_onSeekComplete(SpenContentVoice voiceObject, int msec) {

        }
    };

    public FloatingVoiceView(Context context) {
        super(context);
        // Every constructor builds the child views the same way, so the menus exist before any
        // call to show().
        initVoice(context);
    }

    public FloatingVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVoice(context);
    }

    public FloatingVoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVoice(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered under the SDK_FloatingView slot and removed in onDetachedFromWindow, so state
        // callbacks reach this view only while it is in a window.
        VoiceManager.setStateListener(mVoiceListener, VoiceManager.ObserverType.SDK_FloatingView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VoiceManager.removeStateListener(VoiceManager.ObserverType.SDK_FloatingView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Resources res = getContext().getResources();

        // The bounds are this view's own size, which initVoice asks to match the parent.
        this.mMaxX = right - left;
        this.mMaxY = bottom - top;
        this.mWidth = (int) res.getDimension(R.dimen.sdk_voice_menu_record_width) + 1;
        float x = getX() + mWidth;
        this.mHeight = (int) res.getDimension(R.dimen.sdk_voice_menu_record_height) + 1;
        float y = getY() + mHeight;

        // In RTL, X is expected to be zero or negative: a positive X snaps to 0, and one past
        // -mMaxX is pulled back to -mMaxX + mWidth.
        if (mLayoutRTL) {
            if (getX() > 0) {
                setX(0);
            } else if (getX() < -mMaxX) {
                setX(-mMaxX + mWidth);
            }
        } else {
            // LTR example: mMaxX 1080, mWidth 301, getX() 900 gives a right edge of 1201, more
            // than 1080, so X becomes 779.
            if (x > mMaxX) {
                setX(mMaxX - mWidth);
            } else if (getX() < 0) {
                setX(0);
            }
        }
        // A panel taller than the view is pinned to the top; otherwise, e.g. mMaxY 500, mHeight
        // 101, getY() 450, the bottom 551 passes 500 and Y becomes 399.
        if (getY() < 0 || mHeight > mMaxY) {
            setY(0);
        } else if (y > mMaxY) {
            setY(mMaxY - mHeight);
        }

    }

    public void setListener(SpenFloatingVoiceViewListener listener) {
        this.mFloatingVoiceViewListener = listener;
    }

    /**
     * Recording takes priority over playback; when neither is activated, both menu visibilities
     * and icons stay as they were. Each toggle's content description names the action a tap will
     * perform, e.g. "pause" while recording.
     */
    private void setButtonImage() {
        if (VoiceManager.isRecordingActivated()) {
            mVoiceRecordMenuLayout.setVisibility(VISIBLE);
            mVoicePlayMenuLayout.setVisibility(INVISIBLE);
            if (VoiceManager.isRecording()) {
                mRecord_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
                mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
            } else {
                mRecord_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_recording);
                mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_rec));
            }
        } else if (VoiceManager.isPlayingActivated()) {
            mVoiceRecordMenuLayout.setVisibility(INVISIBLE);
            mVoicePlayMenuLayout.setVisibility(VISIBLE);
            if (VoiceManager.isPlaying()) {
                mPlay_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
                mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
            } else {
                mPlay_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_play);
                mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_play));
            }
        }
    }

    public void show() {
        // Cancelling first fires the cancel listener of any running show/hide. If a hide is
        // running, its listener sets the wrapper INVISIBLE and mVisible is already false, so the
        // show goes ahead. A repeated show() while shown only snaps the entrance to its final
        // state.
        mVoiceAnimationLayout.animate().cancel();

        if (mVisible) {
            return;
        }

        mVisible = true;
        setButtonImage();
        // Entrance starts at 80% scale and transparent, and grows to full size and opacity over
        // 200 ms.
        mVoiceAnimationLayout.setScaleX(0.8f);
        mVoiceAnimationLayout.setScaleY(0.8f);
        mVoiceAnimationLayout.setAlpha(0.f);
        mVoiceAnimationLayout.setVisibility(View.VISIBLE);
        mVoiceAnimationLayout.animate()
                .setDuration(200)
                .alpha(1.0f)
                .setInterpolator(new SineInOut33())
                .scaleX(1.0f).scaleY(1.0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // End and cancel both force the final values, so an interrupted entrance
                        // still leaves the panel fully shown.
                        mVoiceAnimationLayout.setScaleX(1.0f);
                        mVoiceAnimationLayout.setScaleY(1.0f);
                        mVoiceAnimationLayout.setAlpha(1.0f);
                        mVoiceAnimationLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mVoiceAnimationLayout.setScaleX(1.0f);
                        mVoiceAnimationLayout.setScaleY(1.0f);
                        mVoiceAnimationLayout.setAlpha(1.0f);
                        mVoiceAnimationLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    public void hide() {
        mVoiceAnimationLayout.animate().cancel();

        if (!mVisible) {
            return;
        }

        mVisible = false;
        // The wrapper stays visible while it shrinks and fades, then becomes INVISIBLE on end or
        // cancel, so a show() that cancels this exit starts from a hidden wrapper.
        mVoiceAnimationLayout.setVisibility(View.VISIBLE);
        mVoiceAnimationLayout.animate()
                .setDuration(200)
                .alpha(0.0f)
                .setInterpolator(new SineInOut33())
                .scaleX(0.8f).scaleY(0.8f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mVoiceAnimationLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mVoiceAnimationLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }


    /**
     * Refreshes the menu choice and icons from VoiceManager without animating or changing
     * mVisible.
     */
    public void Resumed() {
        setButtonImage();
    }

    public boolean isShow() {
        return mVisible;
    }

    private void initVoice(Context context) {

        final Resources res = context.getResources();

        mLayoutRTL = (res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        // Wrapper that holds both menus centred over each other; only one menu is VISIBLE at a
        // time, and this is the view that show/hide animate.
        mVoiceAnimationLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams strParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mVoiceAnimationLayout.setLayoutParams(strParam);
        mVoiceAnimationLayout.setGravity(Gravity.CENTER);

        /* Voice Record */
        mVoiceRecordMenuLayout = new LinearLayout(context);
        // Fixed record menu size from dimensions; onLayout uses the same two values plus one as
        // the panel size.
        LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_record_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_record_height));
        mVoiceRecordMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        mVoiceRecordMenuLayout.setLayoutParams(recordParams);
        mVoiceRecordMenuLayout.setBackgroundResource(R.drawable.sdk_voice_floating_view_shape);

        mRecord_Touch = new ImageView(context);
        mRecord_Touch.setContentDescription(getContext().getString(R.string.voice_move_handler) + ", "
                + getContext().getString(R.string.pen_string_color_double_tap_and_hold_to_move));
        mRecord_Touch.setImageResource(R.drawable.sdk_note_voice_btn_ic_menu);
        LinearLayout.LayoutParams touchParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_touch_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        // The dimension named "_left" becomes a right margin in RTL, so spacing mirrors with the
        // layout direction; every button below repeats this pattern.
        if (mLayoutRTL) {
            touchParams.setMargins(0, 0, (int) res.getDimension(R.dimen.sdk_voice_menu_record_touchB_left), 0);
        } else {
            touchParams.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_touchB_left), 0, 0, 0);
        }
        // setMargins(int left, int top, int right, int bottom)

        mRecord_Touch.setLayoutParams(touchParams);
        // addView order sets the row order: handle, stop, toggle, delete.
        mVoiceRecordMenuLayout.addView(mRecord_Touch);

        mRecord_StopButton = new ImageButton(context);
        mRecord_StopButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_stop);
        setBackground(getContext(), mRecord_StopButton, R.drawable.sdk_voice_button_floatingview_button_circular_selector);
        LinearLayout.LayoutParams stopParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            stopParams.setMargins(0, 0, (int) res.getDimension(R.dimen.sdk_voice_menu_record_stopB_left), 0);
        } else {
            stopParams.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_stopB_left), 0, 0, 0);
        }
        mRecord_StopButton.setLayoutParams(stopParams);
        mRecord_StopButton.setContentDescription(getContext().getString(R.string.voice_stop));
        mRecord_StopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceManager.stopRecording();
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_EDIT, SpenAnalyticsUtil.EVENT_EDIT_STOP_RECORDING);
            }
        });

        mVoiceRecordMenuLayout.addView(mRecord_StopButton);

        mRecord_PlayButton = new ImageButton(context);
        // This starting icon is replaced by setButtonImage when the panel is shown.
        mRecord_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
        setBackground(getContext(), mRecord_PlayButton, R.drawable.sdk_voice_button_floatingview_button_circular_selector);
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            playParams.setMargins(0, 0, (int) res.getDimension(R.dimen.sdk_voice_menu_record_playB_left), 0);
        } else {
            playParams.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_playB_left), 0, 0, 0);
        }
        mRecord_PlayButton.setLayoutParams(playParams);
        mRecord_PlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows VoiceManager's state, not the icon; the icon changes later
                // through the Record_onPaused/onResumed callbacks. When neither recording nor
                // paused, only the log entry is written.
                if (VoiceManager.isRecording()) {
                    mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_rec));
                    VoiceManager.pauseRecording();
                } else if (VoiceManager.isRecordingPaused()) {
                    mRecord_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
                    VoiceManager.resumeRecording();
                }
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_EDIT, SpenAnalyticsUtil.EVENT_EDIT_PAUSE_START_RECORDING);
            }
        });

        mVoiceRecordMenuLayout.addView(mRecord_PlayButton);

        mRecord_DeleteButton = new ImageButton(context);
        mRecord_DeleteButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_deleted);
        setBackground(getContext(), mRecord_DeleteButton, R.drawable.sdk_voice_button_floatingview_button_circular_selector);
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            deleteParams.setMargins(0, 0, (int) res.getDimension(R.dimen.sdk_voice_menu_record_deleteB_left), 0);
        } else {
            deleteParams.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_record_deleteB_left), 0, 0, 0);
        }
        mRecord_DeleteButton.setLayoutParams(deleteParams);
        mRecord_DeleteButton.setContentDescription(getContext().getString(R.string.voice_cancel));
        mRecord_DeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does not stop or discard anything itself; it asks the host to show its
                // confirmation dialog.
                if (mFloatingVoiceViewListener != null) {
                    mFloatingVoiceViewListener.showRemoveRecordingDialog();
                }
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_EDIT, SpenAnalyticsUtil.EVENT_EDIT_DISCARD_RECORDING);
            }
        });
        mVoiceRecordMenuLayout.addView(mRecord_DeleteButton);

        // Stays hidden until setButtonImage finds recording activated.
        mVoiceRecordMenuLayout.setVisibility(View.INVISIBLE);

        /* Voice Play */
        mVoicePlayMenuLayout = new LinearLayout(context);
        // The play menu has its own size, yet drag and layout clamping still use the record menu
        // size held in mWidth/mHeight.
        LinearLayout.LayoutParams playMenuParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_play_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_play_height));
        mVoicePlayMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        mVoicePlayMenuLayout.setLayoutParams(playMenuParams);
        mVoicePlayMenuLayout.setBackgroundResource(R.drawable.voice_floating_view_shape);

        mPlay_Touch = new ImageView(context);
        mPlay_Touch.setContentDescription(getContext().getString(R.string.voice_move_handler) + ", "
                + getContext().getString(R.string.pen_string_color_double_tap_and_hold_to_move));
        mPlay_Touch.setImageResource(R.drawable.sdk_note_voice_btn_ic_menu);
        LinearLayout.LayoutParams playTouchParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_touch_width),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            playTouchParams.setMargins(0, 0, (int) res.getDimension(R.dimen.sdk_voice_menu_play_touchB_left), 0);
        } else {
            playTouchParams.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_play_touchB_left), 0, 0, 0);
        }

        mPlay_Touch.setLayoutParams(playTouchParams);
        mVoicePlayMenuLayout.addView(mPlay_Touch);

        mPlay_StopButton = new ImageButton(context);
        mPlay_StopButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_stop);
        setBackground(getContext(), mPlay_StopButton, R.drawable.sdk_voice_button_floatingview_button_circular_selector);
        LinearLayout.LayoutParams playStopParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            playStopParams.setMargins(0, 0, (int) res.getDimension(R.dimen.sdk_voice_menu_play_stopB_left), 0);
        } else {
            playStopParams.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_play_stopB_left), 0, 0, 0);
        }
        mPlay_StopButton.setLayoutParams(playStopParams);
        mPlay_StopButton.setContentDescription(getContext().getString(R.string.voice_stop));
        mPlay_StopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceManager.stopPlaying();
                SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_EDIT, SpenAnalyticsUtil.EVENT_EDIT_STOP_PLAYING);
            }
        });
        mVoicePlayMenuLayout.addView(mPlay_StopButton);

        mPlay_PlayButton = new ImageButton(context);
        mPlay_PlayButton.setImageResource(R.drawable.sdk_note_voice_btn_ic_pause);
        setBackground(getContext(), mPlay_PlayButton, R.drawable.sdk_voice_button_floatingview_button_circular_selector);
        LinearLayout.LayoutParams playPlayParams = new LinearLayout.LayoutParams((int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height),
                (int) res.getDimension(R.dimen.sdk_voice_menu_button_width_height));
        if (mLayoutRTL) {
            playPlayParams.setMargins(0, 0, (int) res.getDimension(R.dimen.sdk_voice_menu_play_playB_left), 0);
        } else {
            playPlayParams.setMargins((int) res.getDimension(R.dimen.sdk_voice_menu_play_playB_left), 0, 0, 0);
        }
        mPlay_PlayButton.setLayoutParams(playPlayParams);
        mPlay_PlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last log argument records the direction: 0 for pause, 1 for resume. In any
                // other state nothing happens and nothing is logged.
                if (VoiceManager.isPlaying()) {
                    mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_play));
                    VoiceManager.pausePlaying();
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_EDIT, SpenAnalyticsUtil.EVENT_EDIT_PLAY, 0);
                } else if (VoiceManager.isPlayingPaused()) {
                    mPlay_PlayButton.setContentDescription(getContext().getString(R.string.voice_pause));
                    VoiceManager.resumePlaying();
                    SpenAnalyticsUtil.getInstance().insertLog(SpenAnalyticsUtil.SCREEN_EDIT, SpenAnalyticsUtil.EVENT_EDIT_PLAY, 1);
                }
            }
        });

        mVoicePlayMenuLayout.addView(mPlay_PlayButton);
        mVoicePlayMenuLayout.setVisibility(View.INVISIBLE);

        // This view asks to fill its parent, so its own size (mMaxX, mMaxY) is the area the panel
        // can be dragged within.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);

        mVoiceAnimationLayout.addView(mVoiceRecordMenuLayout);
        mVoiceAnimationLayout.addView(mVoicePlayMenuLayout);
        addView(mVoiceAnimationLayout);

        // Hidden until show(); mVisible starts false to match.
        mVoiceAnimationLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Not an override: the owner must pass events in. It returns true when a drag consumes the
     * event, and otherwise falls back to the default onTouchEvent; events are ignored while the
     * panel is not shown.
     */
    public boolean onTouch(MotionEvent event) {

        if (mVisible) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            float objectX = getX();
            // RTL mirrors the touch X across the view width and negates the stored (non-positive)
            // view X, so the hit test and drag work in the same left-to-right space.
            if (mLayoutRTL) {
                x = mMaxX - x;
                objectX = -objectX;
            }

            View menu;
            int menuWidth = 0;
            // Uses the play menu handle whenever the record menu is not VISIBLE.
            if (mVoiceRecordMenuLayout.getVisibility() == View.VISIBLE) {
                menu = mRecord_Touch;
                menuWidth = mVoiceRecordMenuLayout.getWidth();
            } else {
                menu = mPlay_Touch;
                menuWidth = mVoicePlayMenuLayout.getWidth();
            }

            // Handle rectangle in parent coordinates. LTR example: view X 100, handle X 12, handle
            // width 40 gives 112 to 152. In RTL the handle's left edge is mirrored inside the menu
            // as menuWidth - handleX - handleWidth.
            int rectX = 0;
            if (mLayoutRTL) {
                rectX = (int) (menuWidth - (int) menu.getX() + objectX - menu.getWidth());
            } else {
                rectX = (int) (menu.getX() + objectX);
            }

            int rectY = (int) (getY() + menu.getY());
            Rect r = new Rect(rectX, rectY, rectX + menu.getWidth(), rectY + menu.getHeight());

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (mTouchDown) {
                        // The new position is the touch point minus the grab offset.
                        x = x - dX;
                        y = y - dY;

                        // X changes only when the whole menu stays within [0, mMaxX); otherwise X
                        // keeps its last value. Example: mMaxX 1080, menuWidth 300, dX 20, touch
                        // 800 gives 780, and 780 + 300 is not below 1080, so X does not change.
                        if (x >= 0 && x + menuWidth < mMaxX) {
                            if (mLayoutRTL) {
                                setX(-x);
                            } else {
                                setX(x);
                            }
                        }
                        // Y is clamped instead of frozen: a negative Y, or a panel taller than the
                        // view, goes to 0, and a bottom past mMaxY goes to mMaxY - mHeight.
                        if (y >= 0 && mHeight <= mMaxY) {
                            if (y + mHeight > mMaxY) {
                                y = mMaxY - mHeight;
                            }
                        } else {
                            y = 0;
                        }
                        setY(y);

                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Rect.intersect with a zero-size rectangle is true only when the point lies
                    // strictly inside r (edges excluded); it also shrinks r, which is not used
                    // afterwards.
                    if (r.intersect(x, y, x, y)) {
                        mTouchDown = true;
                        // The offset uses the mirrored objectX, so in RTL it lives in the same
                        // space as the mirrored touch X used in ACTION_MOVE.
                        dX = x - (int) objectX;
                        dY = y - (int) getY();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Ends a drag; an UP without a drag falls through to the default handling.
                    if (mTouchDown) {
                        mTouchDown = false;
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds a one-shot frame animation from drawables named prefix plus a two-digit index: prefix
     * "sdk_vr_rec_pause_" with i 3 gives "sdk_vr_rec_pause_03", and indexes of 10 or more get no
     * padding. Each frame shows for duration ms, so 9 frames at 20 ms run 180 ms. rev true runs 1
     * to iconCount and false runs backward. With a null context the icon is left unchanged.
     */
    private static void setMorphingAnimation(ImageView morhingView, boolean rev, int startIcon, String AnimationID,
                                             int iconCount, int duration, Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        String resString;
        int resId;
        AnimationDrawable ani = new AnimationDrawable();
        Drawable d;

        if (rev) {
            for (int i = 1; i <= iconCount; i++) {
                if (i < 10) {
                    resString = AnimationID + "0" + Integer.toString(i);
                } else {
                    resString = AnimationID + Integer.toString(i);
                }

                resId = res.getIdentifier(resString, "drawable", context.getPackageName());
                // getIdentifier returns 0 for a name with no drawable; such frames are skipped, so
                // a missing frame shortens the animation instead of failing.
                if (resId != 0) {
                    d = Spr.getDrawable(res, resId, null);
                    ani.addFrame(d, duration);
                }
            }
        } else {
            for (int i = iconCount; i >= 1; i--) {
                if (i < 10) {
                    resString = AnimationID + "0" + Integer.toString(i);
                } else {
                    resString = AnimationID + Integer.toString(i);
                }

                resId = res.getIdentifier(resString, "drawable", context.getPackageName());
                if (resId != 0) {
                    d = Spr.getDrawable(res, resId, null);
                    ani.addFrame(d, duration);
                }
            }
        }

        morhingView.setImageDrawable(ani);
        // One-shot stops on the last frame, which then stays as the button's resting icon until
        // setButtonImage or the next morph replaces it.
        ani.setOneShot(true);
        ani.start();
    }

    /**
     * Does nothing for a null context or view. On API 21 and above it uses the theme-aware
     * overload with no theme, and below that the older single-argument form.
     */
    private void setBackground(Context context, View v, int resId) {
        if (context == null || v == null) {
            return;
        }
        Drawable d = null;

        if (Build.VERSION.SDK_INT >= 21) {
            d = context.getResources().getDrawable(resId, null);
        } else {
            d = context.getResources().getDrawable(resId);
        }
        if (d != null) {
            v.setBackground(d);
        }
    }

}
