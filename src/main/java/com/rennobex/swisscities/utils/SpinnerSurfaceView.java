/*
 * Turns touch gestures into rotation of a ring image held in a separate ImageView and tracks which
 * of four quarters the angle lies in. Flings start a decaying spin, scrolls and outer taps set a
 * target turn, and center taps stop the ring. A DrawThread started in surfaceChanged applies these
 * roughly every 25 ms under the surfaceHolder lock. setAngle posts the rotation, text colours and
 * mood view visibility to the UI thread. The setters must run before the surface is sized and
 * touched, since the thread and handlers read those fields.
 */
package com.rennobex.swisscities.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.swisscities.R;

public class SpinnerSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        GestureDetector.OnGestureListener {

    /**
     * Receives a quarter from 0 to 3 as numbered by convertToQuarter: 0 down, 1 left, 2 top, 3
     * right, matching the four mood views.
     */
    public interface OnQuarterTap {
        void onQuarterTap(int number);
    }
    
    private GestureDetector gestrureDetector;
    private DrawThread drawThread;
    private OnQuarterTap onQuaterTap;
  
    // background bitmap
    private Bitmap backgroundBitmap;
    // current selection bitmap
    private Bitmap drawSelectionBitmap;
    // selection bitmaps
    private Bitmap[] selectionBitmap; 
    
    /**
     * These hold the intrinsic size of the ring drawable, set by setSpinnerResource. spinnerRadius
     * is half the height and separates a center tap, which stops and reports, from an outer tap,
     * which turns the ring.
     */
    private int spinnerCenterX;
    private int spinnerCenterY;
    private int spinnerWidth;
    private int spinnerHeight;
    private int spinnerRadius;
   
    /**
     * Screen coordinates of the view's center; the gesture handlers read raw screen positions, so
     * they subtract these rather than the view-local center.
     */
    private int viewCenterX;
    private int viewCenterY;
    /**
     * Quarter last applied by setAngle, starting at 0; getQuater returns it and setNewQuarter
     * compares against it.
     */
    private int prevImageNum;

    // текущий центр координат
    private int centerX;
    private int centerY;
    // текущий угол поворота
    private float angle;
    // максимальное расстояние от центра вращения для ограничения движения 
    // по касанию диапазона анимации
    private float radius; 

    private int[] selectionIds;
    private int backgroundId;
    ImageView surpriseBtn2;

    private int[] selColors;
    private TextView[] selTextViews;
    private int textColor;

    public SpinnerSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public SpinnerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpinnerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // добавляем колбек класса
        getHolder().addCallback(this);
        // подключаем детектор жестов
        gestrureDetector = new GestureDetector(context, this);
        gestrureDetector.setIsLongpressEnabled(false);
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        
        // Centers are in view-local pixels. For example, a 600 by 400 surface at screen position
        // (0, 150) gives centerX 300 and centerY 200, and a screen center of (300, 350).
        centerX = width / 2;
        centerY = height / 2;
        
        viewCenterX = location[0] + centerX;
        viewCenterY = location[1] + centerY;

        spinnerCenterX = centerX - spinnerWidth / 2;
        spinnerCenterY = centerY - spinnerHeight / 2;
        
        // A new draw thread starts on surfaceChanged, after the previous one (from an earlier
        // change) is stopped, and surfaceDestroyed stops it; init() reapplies the stored angle so
        // quarter and views match after a restart.
        if (drawThread != null) {
            // surfaceDestroyed joins the old thread on the UI thread, so two threads never move
            // angle at once.
            surfaceDestroyed(holder);
        }
        drawThread = new DrawThread(getHolder(), getResources());
        drawThread.setRunning(true);
        drawThread.start();
        drawThread.init();
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }
    
   
    /**
     * Обработчики касания дисплея
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // передаем касание на детектор жестов
        return gestrureDetector.onTouchEvent(me);
    }
 
    
    /**
     * Returning true for the down event keeps the rest of the gesture coming to this view; without
     * it, scroll, fling and tap callbacks would not arrive.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // событие получено
        return true;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // координаты начала и конца жеста
        float x1 = e1.getRawX();
        float y1 = e1.getRawY();
        float x2 = e2.getRawX();
        float y2 = e2.getRawY();
        // с учетом центра координат
        x1 -= viewCenterX;
        // Y is flipped so up is positive, giving the usual math axes for the angle and the cross
        // product below.
        y1 = viewCenterY - y1;
        x2 -= viewCenterX;
        y2 = viewCenterY - y2;
        
        // расстояние от начала жеста к центру
        double radius = Math.sqrt(x1 * x1 + y1 * y1);
        
        // диапазон, в пределах которого производить движение
        
        if (radius > this.radius + 30) {
            // точка лежит за пределом, 
            return false;
        }
        
        // длина вектора скорости жеста
        double vel = Math.sqrt(velocityX * velocityX + velocityY * velocityY);
        
        // угловая скорость
        float angleVelocity = (float) (vel / radius);
        // определяем направление вращения
        // по знаку векторного произведения
        float direction = ((y2-y1) * x1 - (x2-x1) * y1 >= 0 ? 1 : -1);
        // A fling that starts more than radius + 30 px from the center is dropped, for example
        // beyond 230 px for radius 200. Speed in px/s divided by the start distance gives the
        // angular speed, which is infinite at distance 0 and capped at 30 by setAngleVelocity. The
        // sign of the cross product picks the direction. Starting at (100, 0) and moving to (100,
        // 50) gives 50 * 100 = 5000, so direction is +1 and the angle grows counterclockwise.
        drawThread.setAngleVelocity(direction, angleVelocity);
        
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float x = e2.getRawX();
        float y = e2.getRawY();
        // с учетом центра координат
        float x2 = x - viewCenterX;
        float y2 = viewCenterY - y;
        
        // расстояние от точки касания к центру
        double radius = Math.sqrt(x2 * x2 + y2 * y2);
        
        // диапазон, в пределах которого производить движение
        if (radius < this.radius + 30 && radius > this.radius -30) {
            // touched point is inside of the selection ring
            return false;
        }
        // Scrolls inside the band radius ± 30, which is 170 to 230 px for radius 200, return
        // early; anywhere else the ring turns toward the finger. convertToAngle takes the raw
        // point because it subtracts the center itself.
        float angle = convertToAngle(x, y);
        drawThread.moveToAngle(angle);
        
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getRawX();
        float y = e.getRawY();
        // с учетом центра координат
        float x2 = x - viewCenterX;
        float y2 = viewCenterY - y;
        
        // расстояние от центра
        double radius = Math.sqrt(x2 * x2 + y2 * y2);
        // Beyond the spinner radius the ring turns toward the tap. moveToAngle only sets a target,
        // so getQuater still returns the old quarter. The callback therefore fires only when the
        // tapped quarter already equals the current one: a first tap on a new quarter just turns,
        // and a second tap reports it.
        if (radius > this.spinnerRadius) {
            float angle = convertToAngle(x, y);
            int quater = drawThread.convertToQuarter(angle);
            drawThread.moveToAngle(angle);
            
            if (drawThread.getQuater() == quater) {
                onQuaterTap.onQuarterTap(drawThread.getQuater());
            }
        } else {
            // Zeroing both the pending turn and the fling stops the ring where it is before that
            // quarter is reported.
            drawThread.moveToAngle = 0;
            drawThread.angleVelocity = 0;
            onQuaterTap.onQuarterTap(drawThread.getQuater());
        }
       
        return true;
    }

    /**
     * Преобразование экранных x,y координат касания в угол поворота 
     * в диапазоне -180..180 градусов
     */
    private float convertToAngle(float x, float y) {
        // с учетом центра координат
        x = x - viewCenterX;
        y = viewCenterY - y;
        // acos yields 0 to 180 degrees, and the sign of y picks the half. A touch straight below
        // the center gives cos 0, so 90, then -90. A touch exactly on the center gives 0 / 0,
        // which is NaN.
        double cos = x / Math.sqrt(x * x + y * y);
        double arc = Math.acos(cos);
        float angle = (float) Math.toDegrees(arc);
        if (y < 0) {
            angle = -angle;
        }
        return angle;
    }
    
    private Bitmap scaleBackground(int resId, int desiredWidth, int desiredHeight) {
        // scale background
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(options, desiredWidth, desiredHeight);
        Bitmap orig = BitmapFactory.decodeResource(getResources(), resId);
        return Bitmap.createScaledBitmap(orig, desiredWidth, desiredHeight, false);
    }

    /**
     * The result is the smaller of the rounded height and width ratios. A 1000 by 800 image
     * requested at 500 by 300 gives ratios 3 and 2, so 2. An image no larger than the request
     * keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smaller ratio
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // завершаем работу потока
        drawThread.setRunning(false);
        // With runFlag false the loop ends at its next check. join is retried after each
        // interrupt, so this returns only once the thread has finished.
        boolean retry = true;
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException ie) {
                // пытаемся снова и снова..
            }
        }
        
    }

    public void setSpinnerResource(int surpriceRingId) {
        // Intrinsic sizes are in pixels; this must run before surfaceChanged and taps, which read
        // the width, height and radius.
        spinnerHeight = getResources().getDrawable(surpriceRingId).getIntrinsicHeight();
        spinnerRadius = spinnerHeight / 2;
        spinnerWidth = getResources().getDrawable(surpriceRingId).getIntrinsicWidth();
    }
    
    /**
     * surpriseBtn2 is the ImageView that setAngle rotates; it must be set before the first
     * surfaceChanged, whose init call already rotates it.
     */
    public void setBackgroundBitmapResource(int backgroundId, ImageView surpriseBtn2) {
        this.backgroundId = backgroundId;
        this.surpriseBtn2 = surpriseBtn2;
    }
    
    /**
     * setNewQuarter indexes this array, selTextViews and selColors by quarter 0 to 3, so each
     * needs at least four entries.
     */
    public void setSelectBitmapResource(int[] selectionIds) {
        // each quarter
        this.selectionIds = selectionIds;
        this.selectionBitmap = new Bitmap[selectionIds.length]; 
    }
    
    public void setTextView(TextView[] selTextViews, int[] selColors, int color) {
        this.selTextViews = selTextViews;
        this.selColors = selColors;
        this.textColor = color;
    }
    public void setMoveRadius(float radius) {
        this.radius = radius;
    }
    
    
    Paint getPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
    
    public void recycleBitmaps() {
        if (drawSelectionBitmap != null) {
            drawSelectionBitmap.recycle();
        }
        drawSelectionBitmap = null;
        
        // setSelectBitmapResource must have run first, or selectionBitmap is null here.
        for (int i=0; i<selectionBitmap.length; i++) {
            if (selectionBitmap[i] != null) {
                selectionBitmap[i].recycle();
            }
            selectionBitmap[i] = null;
        }
    }
    
    public void setOnQuarterTap(OnQuarterTap onQuaterTap) {
        this.onQuaterTap = onQuaterTap;
    }
    
    /**
     * 
     * Класс потока отрисовки изображения
     *
     */
    private class DrawThread extends Thread { 
        
        /**
         * DRAW_DELAY is the frame interval in ms. At BEGIN_ANGLE the image is unrotated.
         * MOVE_VELOCITY is degrees per frame for a turn, and STOP_SPEED is the per-frame slowdown
         * of a fling. MIN_SPEED and MAX_SPEED bound the fling speed in degrees per frame.
         */
        private static final long DRAW_DELAY = 25;
        private static final float BEGIN_ANGLE = 180;
        private static final float MOVE_VELOCITY = 25;
        private static final float STOP_SPEED = 0.25f;
        private static final float MAX_SPEED = 30;
        private static final float MIN_SPEED = 4;
        
        private SurfaceHolder surfaceHolder;
        
        private long prevTime;
        
        private float angleVelocity;
        private float moveToAngle;
        private float direction;
        
        private boolean runFlag = false;
        private Paint mPaint;
        private Activity activity;
        
        private View down;
        private View left;
        private View top;
        private View right;
        
        public DrawThread(SurfaceHolder surfaceHolder, Resources resources) {
            mPaint = getPaint();
            this.surfaceHolder = surfaceHolder;
            prevTime = System.currentTimeMillis();
            
            // The view must sit in an Activity, or this cast fails; runOnUiThread and the four
            // mood views found here are used on every angle change.
            activity = (Activity)getContext();
            down = activity.findViewById(R.id.mood_down);
            left = activity.findViewById(R.id.mood_left);
            top = activity.findViewById(R.id.mood_top);
            right = activity.findViewById(R.id.mood_right);
        }
        
        public void init() {
            setAngle(angle);
        }
        
        public void setRunning(boolean run) {
            runFlag = run;
        }
 
        @Override
        public void run() {
            while (runFlag) {
                long now = System.currentTimeMillis();
                long elapsedTime = now - prevTime;
                // A frame runs only after more than 25 ms. Otherwise the thread sleeps 1 + elapsed
                // ms, for example 11 ms after 10 ms, and checks again.
                if (elapsedTime > DRAW_DELAY) {
                    prevTime = now;
                    Canvas c = null;
                    try {
                        c = surfaceHolder.lockCanvas(null);
                        // moveToAngle and setAngleVelocity take the same lock, so gesture input
                        // from the UI thread never interleaves with a frame's update.
                        synchronized (surfaceHolder) {
                            if (c != null) {
                                draw(c, mPaint);
                            }
                        }
                    } finally {
                        if (c != null) {
                            surfaceHolder.unlockCanvasAndPost(c);
                        }
                    }
                } else { 
                    try {
                        Thread.sleep(1 + elapsedTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
 
        /**
         * Обновление угла поворота для очередного кадра
         */
        void draw(Canvas canvas, Paint paint) {
           
            // In a fling, each frame adds direction * speed, then the speed drops by 0.25. From 30
            // this takes 120 frames, about 3 s at 25 ms, and turns 30 + 29.75 + ... + 0.25 = 1815
            // degrees.
            if(angleVelocity!= 0) {
                setAngle(angle+direction*angleVelocity);
                
                angleVelocity -= STOP_SPEED;
                if (angleVelocity <= 0) {
                    angleVelocity = 0;
                }               
            }
            
            // In a turn, the remaining amount shrinks by 25 per frame, and the last step adds only
            // what is left. For 60: +25 with 35 left, +25 with 10 left, then 10 - 25 = -15, so the
            // last step adds +10 and the turn ends. -60 mirrors this.
            if (moveToAngle != 0) {
                if (moveToAngle > 0) {
                    moveToAngle -= MOVE_VELOCITY;
                    if (moveToAngle > 0) {
                        setAngle(angle + MOVE_VELOCITY);
                    } else {
                        setAngle(angle + moveToAngle + MOVE_VELOCITY);
                        moveToAngle = 0;
                    }
                } else {
                    moveToAngle += MOVE_VELOCITY;
                    if (moveToAngle < 0) {
                        setAngle(angle - MOVE_VELOCITY);
                    } else {
                        setAngle(angle + (moveToAngle - MOVE_VELOCITY));
                        moveToAngle = 0;
                    }
                }
            }
        }        
        
        /**
         * This runs on the draw thread for each frame and once through init. The posted rotation
         * uses the angle captured in angl and turns the image by 180 - angl around its drawable's
         * center, so angle 180 leaves it unrotated.
         */
        private void setAngle(final float angl) {
            angle = angl; 
            
            int quarter = convertToQuarter(angl);
            setNewQuarter(quarter);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                      Matrix matrix = new Matrix();
                      surpriseBtn2.setScaleType(ImageView.ScaleType.MATRIX);

                      matrix.postRotate(BEGIN_ANGLE-angl,
                              surpriseBtn2.getDrawable().getBounds().width()/2,
                              surpriseBtn2.getDrawable().getBounds().height()/2);
                      surpriseBtn2.setImageMatrix(matrix);
                }
            
          });    
        }
        
        // Called on the UI thread: the lock that draw runs under keeps a frame from overwriting
        // the new turn or spin.
        public void moveToAngle(float angle) {
            synchronized (surfaceHolder) {
                if (angle < 0) {
                    angle += 360;
                }
                // приводим текущий угол к диапазону 0..360 градусов
                int k = Math.round(SpinnerSurfaceView.this.angle / 360);
                SpinnerSurfaceView.this.angle -= k*360;
                if (SpinnerSurfaceView.this.angle < 0) {
                    SpinnerSurfaceView.this.angle += 360;
                }
            
                // This picks the shorter way round. From 350 to 10 the difference is -340, which
                // becomes +20; from 10 to 350 it is 340, which becomes -20. Zeroing angleVelocity
                // cancels any fling.
                moveToAngle = angle - SpinnerSurfaceView.this.angle;
                if (moveToAngle > 180) {
                    moveToAngle = -(360 - moveToAngle);
                } else if (moveToAngle < -180) {
                    moveToAngle = 360 + moveToAngle;
                }
                angleVelocity = 0;
            }
        }

        public void setAngleVelocity(float direction, float angleVelocity) {
            synchronized (surfaceHolder) {
                this.direction = direction;
                // The raw angular speed becomes degrees per frame as 4 + speed * 7 / 18, so 20
                // gives about 11.78. From about 66.86 on, the result is capped at 30.
                this.angleVelocity = MIN_SPEED + (angleVelocity*7/18);
                if (this.angleVelocity > MAX_SPEED) {
                    this.angleVelocity = MAX_SPEED;
                }
            }
        }

        public int convertToQuarter(float angle) {
            // The angle is normalized as in moveToAngle: -90 gives k 0 and a -90, then 270.
            int k = Math.round(angle/360);
            float a = angle - k*360;      
            if (a < 0) a += 360;
            int quarter = 0;
            // Quarters are uneven. 3 (right) covers above 300 plus 0 to 41, 101 degrees; 2 (top)
            // covers up to 130; 1 (left) covers up to 235; 0 (down) covers up to 300, only 65
            // degrees. So 270 gives 0.
            if (a <= 41 || a > 300) {
                quarter = 3;
            } else if (a <= 130) {
                quarter = 2;
            } else if (a <= 235) {
                quarter = 1;
            } else {
                quarter = 0;
            }
            return quarter;
        }
        
        private void setNewQuarter(final int quarter) {
            // Only a change acts. The old quarter's text returns to textColor, the new one takes
            // its own colour, and the new quarter's mood view is shown. lPrevImageNum keeps the
            // old index for the posted runnable, because prevImageNum is overwritten before that
            // runs.
            if (quarter != prevImageNum) {
                final int lPrevImageNum = prevImageNum;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        selTextViews[lPrevImageNum].setTextColor(textColor);
                        selTextViews[quarter].setTextColor(selColors[quarter]);
                    }
                });    
                drawSelectionBitmap = selectionBitmap[quarter];
                prevImageNum = quarter;
                setVisiability();
            }
            
        }
  
        /**
         * Returns the quarter last reached by setAngle, not the target of a turn still in
         * progress.
         */
        public  int getQuater() {
            return prevImageNum;
        }
        
        public void setVisiability() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    down.setVisibility(prevImageNum == 0 ? View.VISIBLE : View.INVISIBLE);
                    left.setVisibility(prevImageNum == 1 ? View.VISIBLE : View.INVISIBLE);
                    top.setVisibility(prevImageNum == 2 ? View.VISIBLE : View.INVISIBLE);
                    right.setVisibility(prevImageNum == 3 ? View.VISIBLE : View.INVISIBLE);
                }
            });    
            
        }
         
    }
}
