// Stand-in for libpag's PAGView (the PAG renderer is native and can't run in the host): it shows a
// plain placeholder shape while its composition plays and tells its listeners of the start, each
// repeat and the end on the main thread's clock.
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PAGView extends View {

    /** Follows a view's playing. */
    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        void onAnimationUpdate(PAGView view);
    }

    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PAGComposition composition;
    private int repeatCount = 1;
    private int played;
    private boolean playing;

    public PAGView(Context context) {
        super(context);
        paint.setColor(Color.rgb(255, 196, 0));
    }

    public void addListener(PAGViewListener listener) {
        listeners.add(listener);
    }

    public PAGComposition getComposition() {
        return composition;
    }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
        invalidate();
    }

    /** Times to play; 0 plays for ever. */
    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (composition == null || playing) return;
        playing = true;
        played = 0;
        for (PAGViewListener listener : new ArrayList<>(listeners)) listener.onAnimationStart(this);
        postDelayed(this::endOfPass, composition.duration / 1000);
        invalidate();
    }

    private void endOfPass() {
        if (!playing) return;
        played++;
        if (repeatCount > 0 && played >= repeatCount) {
            playing = false;
            for (PAGViewListener listener : new ArrayList<>(listeners)) listener.onAnimationEnd(this);
        } else {
            for (PAGViewListener listener : new ArrayList<>(listeners)) listener.onAnimationRepeat(this);
            postDelayed(this::endOfPass, composition.duration / 1000);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (composition == null) return;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
