package dyanamitechetan.vusikview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the falling-notes view of the VusikView library, which no registry here serves.
 * It draws a few notes that fall down the view while started and stand still once stopped; only
 * the members that MainFragment and PlayerFragment call are here.
 */
public class VusikView extends View {
    private static final int NOTES = 5;
    private static final long FRAME_MS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] noteY = new float[NOTES];
    private boolean falling;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!falling) {
                return;
            }
            for (int i = 0; i < NOTES; i++) {
                noteY[i] += 4 + i;
                if (noteY[i] > getHeight()) {
                    noteY[i] = 0;
                }
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public VusikView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(33, 150, 243));
        paint.setStrokeWidth(4);
    }

    /** Puts the notes back at the top, staggered, and starts them falling. */
    public void start() {
        for (int i = 0; i < NOTES; i++) {
            noteY[i] = -i * 20;
        }
        startNotesFall();
    }

    /** Lets the notes fall on from where they stand. */
    public void startNotesFall() {
        if (!falling) {
            falling = true;
            post(frame);
        }
    }

    /** Stops the notes where they are. */
    public void stopNotesFall() {
        falling = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) (NOTES + 1);
        for (int i = 0; i < NOTES; i++) {
            float x = step * (i + 1);
            canvas.drawCircle(x, noteY[i], 10, paint);
            canvas.drawLine(x + 9, noteY[i], x + 9, noteY[i] - 35, paint);
        }
    }
}
