/*
 * Draws an animated status badge: a text view with three concentric stroked rings and two oval
 * gradient fills behind its text. Two infinite linear animators rotate the sweep shaders of the
 * outer and inner rings, and the outer one also moves the outer and inner insets back and forth;
 * each frame invalidates, and onDraw rebuilds the rings from the current insets. setUPDStatus
 * records a state, starts or stops animation and sets the tip text and colour, and the lifecycle
 * callbacks stop it on pause and destroy and replay the last state on resume.
 */
package com.qiniu.upd.module_worker.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.qiniu.droidutil.TVBoxUtil;
import com.qiniu.upd.module_worker.JarvisUIState;

public class StatusView extends AppCompatTextView implements DefaultLifecycleObserver {

    //画笔
    private final Paint outerPaint = new Paint();
    private final Paint middlePaint = new Paint();
    private final Paint innerPaint = new Paint();
    private final Paint bitmapPaint = new Paint();

    //圆弧
    private final RectF outerRect = new RectF(0, 0, 0, 0);
    private final RectF middleRect = new RectF(0, 0, 0, 0);
    private final RectF innerRect = new RectF(0, 0, 0, 0);

    /**
     * Insets of each ring's bounds from the view edges, in pixels; outerPadding and innerPadding
     * are overwritten on every outer animation frame, so only middlePadding keeps a value set from
     * outside.
     */
    public int outerPadding = 10;
    public int middlePadding = 40;
    public int innerPadding = 70;

    //圆环线宽
    public int outerStrokeWidth = 8;
    /**
     * Applied to the paints only in init, so later changes leave ring thickness as it was and only
     * alter the fill bitmap sizes in onDraw.
     */
    public int middleStrokeWidth = 15;
    public int innerStrokeWidth = 10;

    //圆环画笔渐变色
    public int[] outerProgressColors = new int[]{
            Color.parseColor("#e6ffffff"),
            Color.parseColor("#1affffff"),
            Color.parseColor("#e6ffffff")
    };
    public int[] middleProgressColors = new int[]{
            Color.parseColor("#80ffffff"),
            Color.parseColor("#80ffffff"),
            Color.parseColor("#80ffffff")
    };
    /**
     * Each ring gradient starts and ends on the same colour, so the sweep shows no seam where 360°
     * meets 0°.
     */
    public int[] innerProgressColors = new int[]{
            Color.parseColor("#e6046CF8"),
            Color.parseColor("#80046CF8"),
            Color.parseColor("#e6046CF8")
    };

    //内圆渐变颜色
    public int[] innerColors = new int[]{
            Color.parseColor("#A2CCFB"),
            Color.parseColor("#E5F0FF")
    };

    private final ValueAnimator outerAnimator = ValueAnimator.ofInt(0, 360);
    private final ValueAnimator innerAnimator = ValueAnimator.ofInt(0, 360);

    private int outerAngle = 0;
    private int innerAngle = 0;

    private SweepGradient outerShader = null;
    private SweepGradient innerShader = null;
    /**
     * Counts completed outer cycles since the last start; only its parity is used, to pick whether
     * the insets grow or shrink.
     */
    private int repeatCount = 0;
    /**
     * Fill bitmaps are created on the first draw and reused afterwards, so their size follows the
     * view dimensions at that first draw.
     */
    private Bitmap middleBm = null;
    private Bitmap outerBm = null;

    public StatusView(Context context) {
        super(context);
        init();
    }

    public StatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Renders a drawable into a new bitmap of the given size; a non-opaque drawable gets ARGB_8888
     * to keep alpha, otherwise RGB_565. Width and height must be positive or createBitmap throws.
     */
    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private JarvisUIState lastJarvisUIState = null;

    private void init() {
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(outerStrokeWidth);

        middlePaint.setAntiAlias(true);
        middlePaint.setStyle(Paint.Style.STROKE);
        middlePaint.setStrokeWidth(middleStrokeWidth);

        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(innerStrokeWidth);

        // All three sweeps are centred at (100, 100) in view pixels whatever the view's size, and
        // each frame's rotation turns about the same point.
        outerShader = new SweepGradient(100, 100, outerProgressColors, new float[]{0f, 0.5f, 1f});
        outerPaint.setShader(outerShader);

        SweepGradient middleShader = new SweepGradient(100, 100, middleProgressColors, new float[]{0f, 0.5f, 1f});
        middlePaint.setShader(middleShader);

        innerShader = new SweepGradient(100, 100, innerProgressColors, new float[]{0f, 0.5f, 1f});
        innerPaint.setShader(innerShader);

        outerAnimator.setDuration(1000);
        outerAnimator.setInterpolator(new LinearInterpolator());
        outerAnimator.setRepeatMode(ValueAnimator.RESTART);
        outerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // repeatCount goes back to 0 on every start, end and cancel, so each start begins in the
        // growing phase.
        outerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                repeatCount = 0;
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                repeatCount = 0;
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                repeatCount = 0;
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
                repeatCount += 1;
            }
        });
        outerAnimator.addUpdateListener(animation -> {
            outerAngle = (int) animation.getAnimatedValue() % 360;
            // Even cycles grow the insets and odd cycles shrink them, so the outer ring breathes
            // over two seconds; at angle 180 an even cycle gives outerPadding 10 + 1800/360 = 15
            // and innerPadding 70 + 900/360 = 72 by integer division. Near 359 an even cycle
            // reaches 19 and the next odd cycle starts at 20, so the inset never jumps.
            if (repeatCount % 2 == 0) {
                outerPadding = 10 + 10 * outerAngle / 360;
                innerPadding = 70 + 5 * outerAngle / 360;
            } else {
                outerPadding = 20 - 10 * outerAngle / 360;
                innerPadding = 75 - 5 * outerAngle / 360;
            }

            Matrix matrix = new Matrix();
            outerShader.getLocalMatrix(matrix);
            // setRotate replaces the whole matrix, so the value read on the line before is
            // discarded and the rotation is absolute each frame, about the sweep centre.
            matrix.setRotate(outerAngle, 100, 100);
            outerShader.setLocalMatrix(matrix);
            this.invalidate();
        });

        // The inner sweep turns once every 800 ms, faster than the outer ring's 1000 ms, and
        // changes no insets.
        innerAnimator.setDuration(800);
        innerAnimator.setRepeatMode(ValueAnimator.RESTART);
        innerAnimator.setInterpolator(new LinearInterpolator());
        innerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        innerAnimator.addUpdateListener(animation -> {
            innerAngle = (int) animation.getAnimatedValue() % 360;
            Matrix matrix = new Matrix();
            innerShader.getLocalMatrix(matrix);
            matrix.setRotate(innerAngle, 100, 100);
            innerShader.setLocalMatrix(matrix);
            this.invalidate();
        });

    }

    private void start() {
        // Both checks return early: on a TV app nothing animates, and a second start while running
        // is ignored so repeated states do not restart the cycle and reset repeatCount.
        if (TVBoxUtil.INSTANCE.isTvApp(getContext())) return; // TV 端不使用动画
        if (outerAnimator.isRunning()) return;
        Log.d("StatusView", "动画开始");
        outerAnimator.start();
        innerAnimator.start();
    }

    private void stop() {
        if (TVBoxUtil.INSTANCE.isTvApp(getContext())) return;
        Log.d("StatusView", "动画暂停");
        // cancel leaves angles and insets at their last frame, so the rings stay frozen where they
        // were.
        outerAnimator.cancel();
        innerAnimator.cancel();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        stop();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        outerRect.set(
                outerPadding,
                outerPadding,
                getWidth() - outerPadding,
                getHeight() - outerPadding
        );

        middleRect.set(
                middlePadding,
                middlePadding,
                getWidth() - middlePadding,
                getHeight() - middlePadding
        );

        innerRect.set(
                innerPadding,
                innerPadding,
                getWidth() - innerPadding,
                getHeight() - innerPadding
        );

        if (middleBm == null) {
            GradientDrawable middleBitmapDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, innerColors);
            middleBitmapDrawable.setShape(GradientDrawable.OVAL);
            // The middle fill is inset by middlePadding plus half the stroke, so it ends at the
            // ring's centre line; (40 + 15/2) * 2 = 94, so the view must exceed 94 px in both
            // dimensions or bitmap creation throws.
            middleBm = drawableToBitmap(
                    middleBitmapDrawable,
                    getWidth() - (middlePadding + middleStrokeWidth / 2) * 2,
                    getHeight() - (middlePadding + middleStrokeWidth / 2) * 2
            );
        }
        canvas.drawBitmap(
                this.middleBm,
                middlePadding + (middleStrokeWidth >> 1),
                middlePadding + (middleStrokeWidth >> 1),
                bitmapPaint
        );

        if (outerBm == null) {
            GradientDrawable outerBitmapDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#00ffffff"), Color.parseColor("#1affffff")}
            );
            outerBitmapDrawable.setShape(GradientDrawable.OVAL);
            // outerPadding varies with the animation, so this size depends on the frame when the
            // first draw happens; the fill is therefore kept centred rather than at outerPadding.
            outerBm = drawableToBitmap(
                    outerBitmapDrawable,
                    getWidth() - (outerPadding + outerStrokeWidth / 2) * 2,
                    getHeight() - (outerPadding + outerStrokeWidth / 2) * 2
            );
        }
        canvas.drawBitmap(
                this.outerBm,
                (getWidth() - outerBm.getWidth()) / 2f,
                (getHeight() - outerBm.getHeight()) / 2f,
                bitmapPaint
        );

        // Rings are drawn after the fills so they sit on top; a 0 to 360 sweep without the centre
        // gives a full ring.
        canvas.drawArc(outerRect, 0, 360, false, outerPaint);
        canvas.drawArc(middleRect, 0, 360, false, middlePaint);
        canvas.drawArc(innerRect, 0, 360, false, innerPaint);

        // super.onDraw runs last, so the status text is painted over the rings and fills.
        super.onDraw(canvas);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        stop();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Replays the stored state so animation resumes after onPause stopped it; with no state
        // set yet, nothing changes.
        if (lastJarvisUIState != null) {
            setUPDStatus(lastJarvisUIState);
        }
    }

    /**
     * state must be non-null: it is stored first and getTipStrRes is then called on it.
     */
    public void setUPDStatus(JarvisUIState state) {
        lastJarvisUIState = state;
        // IDLE and OFFLINE stop the animation; every other state starts it, which does nothing if
        // it already runs.
        if (state == JarvisUIState.IDLE || state == JarvisUIState.OFFLINE) {
            stop();
        } else {
            start();
        }
        this.setText(state.getTipStrRes());
        // OFFLINE and PAUSED_NET_MOBILE get red text, every other state blue.
        if (state == JarvisUIState.OFFLINE || state == JarvisUIState.PAUSED_NET_MOBILE) {
            this.setTextColor(Color.parseColor("#EA382B"));
        } else {
            this.setTextColor(Color.parseColor("#006BF8"));
        }
    }

}
