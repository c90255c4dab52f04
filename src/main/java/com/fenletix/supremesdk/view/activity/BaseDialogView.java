/*
 * Base class for the SDK's dialog pages, which pairs a view with a presenter and routes page
 * changes through a ViewChangeListener. The caller runs init with the inflated root, and init then
 * runs the presenter hooks and initChildView in a fixed order. The show*Page helpers pass
 * ViewManager class-name constants to the listener. The other helpers load drawables by resource
 * name through ResUtils and apply them to views. Every Activity lookup goes through SdkManager,
 * not through the view's own context.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.BaseView;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDialogView<V extends BaseView, P extends BasePresenter<V>> implements BaseView {

    /**
     * Must be set through setListener before backPress or any show*Page helper runs, because those
     * call it without a null check.
     */
    protected ViewChangeListener mListener;

    /**
     * Null until init runs; showToast and getRootView depend on it.
     */
    private ViewGroup mRootView;

    protected P mPresenter;

    private boolean isShowBackImage = true;

    @Override
    public void showToast(String message) {
        // The root view's parent must be a FrameLayout, because the toast is attached there and
        // the cast fails on any other parent type.
        ToastManager.getInstance().showToast((FrameLayout) mRootView.getParent(), message);
    }

    public Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    // 统一设置对话框背景图
    protected void changeRootBackground(ViewGroup rootView) {
        // Pay and bind-phone dialogs keep their layout's own background; a null root also skips
        // the work.
        if (this instanceof PayDialogView || this instanceof BindPhoneDialogView || rootView == null) {
            return;
        }
        // The background goes on the root's first child, not on the root itself.
        final ViewGroup viewGroup = (ViewGroup) rootView.getChildAt(0);

        if (viewGroup == null) {
            return;
        }
        try {
           final Drawable drawable = ResUtils.getDrawable(getActivity(), "supreme_bg_loginview_img");
            if(drawable != null){
                // The listener is never removed, so each layout pass crops again at the current
                // size and replaces the background.
                viewGroup.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int dialogHeight = viewGroup.getHeight();
                                int dialogWeight = viewGroup.getWidth();
                                viewGroup.setBackground(cropDrawable(drawable, dialogWeight, dialogHeight));
                            }
                        });
            }
        } catch (Exception e) {
            // If the resource lookup throws, the background is left unchanged.
            return;
        }
    }

    /**
     * Draws the drawable at its intrinsic size from the origin onto a newWidth by newHeight
     * bitmap, so only the top-left region is kept. For example, a 1000x600 image into 400x300
     * keeps its top-left 400x300. A 200x100 image leaves the rest transparent. Bitmap.createBitmap
     * throws IllegalArgumentException when either size is zero or less.
     */
    public Drawable cropDrawable(Drawable originalDrawable, int newWidth, int newHeight) {
        if (originalDrawable == null) {
            return null;
        }
        // Create a bitmap with the new size
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // Create a canvas with the bitmap
        Canvas canvas = new Canvas(bitmap);
        // Draw the original drawable on the canvas at its intrinsic size
        originalDrawable.setBounds(0, 0, originalDrawable.getIntrinsicWidth(), originalDrawable.getIntrinsicHeight());
        originalDrawable.draw(canvas);
        // Crop the bitmap
        int x = 0;
        int y = 0;
        int width = newWidth;
        int height = newHeight;
        // With x and y at 0 and the same width and height, this copies the whole canvas bitmap.
        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
        // Convert the cropped bitmap back to a drawable and return it
        return new BitmapDrawable(Resources.getSystem(), croppedBitmap);
    }

    /**
     * Order matters: the presenter is created first, and root is stored before initNPresenter and
     * initChildView, so both can rely on getRootView.
     */
    public  void init(View rootView) {
        createPresenter();
        if (initPresenter()) {
            // Only runs when initPresenter returns true; a subclass returning false need not
            // assign mPresenter.
            mPresenter.init(getActivity());
        }
        mRootView = (ViewGroup) rootView;
        initNPresenter();
        initChildView(rootView);
    }

    /**
     * No-op hook, run after the root view is stored and before child views are bound.
     */
    protected  void initNPresenter() {}

    /**
     * Package-private, so concrete pages must live in this package.
     */
    abstract void initChildView(View rootView);

    public ViewGroup getRootView() {
        return mRootView;
    }

    public ViewChangeListener getListener() {
        return mListener;
    }

    public void setListener(ViewChangeListener listener) {
        mListener = listener;
    }

    public abstract int getLayoutId();

    /**
     * When initPresenter returns true, this must assign mPresenter, since init and onDestroy then
     * dereference it.
     */
    abstract void createPresenter();

    protected boolean initPresenter() {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void openView() {

    }

    public void sendData(Map<String, String> map) {
    }

    public void openViewNoClearData() {
    }

    public boolean isShowBackImage() {
        return isShowBackImage;
    }

    public void setShowBackImage(boolean showBackImage) {
        isShowBackImage = showBackImage;
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void startLoadingWitchContent(String title, int type) {
        // Uses the shared DialogManager loading dialog rather than a dialog owned by this view.
        DialogManager.getInstance().showSupremeDialog(getActivity(), title, type);
    }

    @Override
    public void changeLoadingWithContent(String title) {
        DialogManager.getInstance().changeSupremeDialog(title);
    }

    @Override
    public void endLoading() {

    }

    @Override
    public void backPress() {
        // The fully qualified class name tells the listener which page is backing out.
        mListener.backPressPage(getClass().getCanonicalName());
    }

    protected void showAccountPage() {
        // Each show*Page helper passes false and a new empty map; only the target class-name
        // constant differs.
        mListener.goToNextPage(ViewManager.ACCOUNT_CLASS_NAME, false, new HashMap<>());
    }

    protected void showPhoneCodePage() {
        mListener.goToNextPage(ViewManager.PHONE_CODE_CLASS_NAME, false, new HashMap<>());
    }

    protected void showSmsCodePage() {
        mListener.goToNextPage(ViewManager.SMS_CODE_CLASS_NAME, false, new HashMap<>());
    }

    protected void showRegisterPage() {
        mListener.goToNextPage(ViewManager.REGISTER_CLASS_NAME, false, new HashMap<>());
    }

    protected void showHistoryPage() {
        mListener.goToNextPage(ViewManager.HISTORY_CLASS_NAME, false, new HashMap<>());
    }

    protected void showShanYanPage() {
        mListener.goToNextPage(ViewManager.SHAN_YAN_CLASS_NAME, false, new HashMap<>());
    }

    protected void showMoreLoginPage() {
        // Records the extra-login click event before navigating; the WithData variant below does
        // the same but forwards the caller's map.
        ActionEventManager.sendAccountEvent("event_login_extra_click", "0", ActionEventManager.getEventRespData());
        mListener.goToNextPage(ViewManager.MORE_LOGIN_CLASS_NAME, false, new HashMap<>());
    }

    protected void showMoreLoginPageWithData(HashMap<String, String> data) {
        ActionEventManager.sendAccountEvent("event_login_extra_click", "0", ActionEventManager.getEventRespData());
        mListener.goToNextPage(ViewManager.MORE_LOGIN_CLASS_NAME, false, data);
    }

    /**
     * The presenter is destroyed under the same initPresenter condition used when it was
     * initialised.
     */
    public void onDestroy() {
        if (initPresenter()) {
            mPresenter.onDestroy();
        }
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    protected void changeEditBackground(View view, boolean error) {
        // Clears the current background first, then sets the error or the selected drawable.
        view.setBackground(null);
        if (error) {
            view.setBackground(ContextCompat.getDrawable(getActivity(), ResUtils.getDrawableId(getActivity(), "supreme_all_edit_error_bg")));
        } else {
            view.setBackground(ContextCompat.getDrawable(getActivity(), ResUtils.getDrawableId(getActivity(), "supreme_all_edit_choose_bg")));
        }
    }

    /**
     * On focus gain the view shows the selected background. On focus loss it shows the normal
     * background only if the text is empty, otherwise it keeps the selected one. A drawable that
     * fails to resolve leaves the old background.
     */
    protected void checkEditFocusStateAndChangeBg(EditText editText, View view) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Drawable chooseBg = ContextCompat.getDrawable(getActivity(), ResUtils.getDrawableId(getActivity(), "supreme_all_edit_choose_bg"));
                    if (chooseBg != null) {
                        view.setBackground(null);
                        view.setBackground(chooseBg);
                    }
                } else {
                    if (editText.getText().toString().isEmpty()) {
                        Drawable normalBg = ContextCompat.getDrawable(getActivity(), ResUtils.getDrawableId(getActivity(), "supreme_all_edit_normal_bg"));
                        if (normalBg != null) {
                            view.setBackground(null);
                            view.setBackground(normalBg);
                        }
                    } else {
                        Drawable chooseBg = ContextCompat.getDrawable(getActivity(), ResUtils.getDrawableId(getActivity(), "supreme_all_edit_choose_bg"));
                        if (chooseBg != null) {
                            view.setBackground(null);
                            view.setBackground(chooseBg);
                        }
                    }
                }
            }
        });
    }

    public void changeViewBackground(View view, String drawableName) {
        // The drawable is looked up by name at call time, and a null result leaves the view
        // unchanged.
        Drawable bg = ContextCompat.getDrawable(getActivity(), ResUtils.getDrawableId(getActivity(), drawableName));
        if (bg != null) {
            view.setBackground(null);
            view.setBackground(bg);
        }
    }

    /**
     * Cancelled in onDestroy if set; resetToastRunnable sets it back to null.
     */
    private Toast currentToast = null;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable resetToastRunnable = new Runnable() {
        @Override
        public void run() {
            currentToast = null;
        }
    };


    /**
     * Posting to the parent delays the hit-rect read until after layout, when the child has real
     * bounds. The rect grows by extraPadding on every side in parent coordinates. For example,
     * (10,10,60,60) with 20 becomes (-10,-10,80,80). A parent holds only one TouchDelegate, so a
     * later call for another child of the same parent replaces this one.
     */
    protected void increaseClickableArea(View view, final int extraPadding) {
        // 获取父View
        final View parent = (View) view.getParent();

        // 为父布局设置一个触摸委托以扩展子View的点击范围
        parent.post(new Runnable() {
            @Override
            public void run() {
                // 获取子View的点击矩形
                Rect r = new Rect();
                view.getHitRect(r);

                // 在上下左右都扩展一定的像素值
                r.top -= extraPadding;
                r.bottom += extraPadding;
                r.left -= extraPadding;
                r.right += extraPadding;

                // 将该扩展的区域赋值给父布局的触摸委托
                parent.setTouchDelegate(new TouchDelegate(r, view));
            }
        });
    }
}
