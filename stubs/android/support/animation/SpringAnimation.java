// Stand-in for SpringAnimation of the support library's dynamic-animation module, which no
// package registry reachable here serves. Written from this app's callers: start() moves the
// property from its current value to the spring's final position along a damped harmonic
// oscillator (unit mass), one step every ~16 ms on the main looper, and sets the final position
// exactly once the motion has settled; cancel() stops it where it is.
package android.support.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class SpringAnimation {

    private static final long FRAME_MS = 16;
    private static final float SETTLED_DISTANCE = 0.1f;
    private static final float SETTLED_VELOCITY = 1f;

    private final Object target;
    private final FloatPropertyCompat<Object> property;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpringForce spring;
    private boolean running;
    private float value;
    private float velocity;
    private long lastFrameMs;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (step(now - lastFrameMs)) {
                running = false;
                property.setValue(target, spring.finalPosition);
            } else {
                property.setValue(target, value);
                lastFrameMs = now;
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public <K> SpringAnimation(K object, FloatPropertyCompat<K> property, float finalPosition) {
        this.target = object;
        this.property = (FloatPropertyCompat<Object>) property;
        this.spring = new SpringForce(finalPosition);
    }

    public SpringAnimation setSpring(SpringForce force) {
        spring = force;
        return this;
    }

    public void start() {
        if (running) return;
        running = true;
        value = property.getValue(target);
        velocity = 0;
        lastFrameMs = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MS);
    }

    public void cancel() {
        handler.removeCallbacks(frame);
        running = false;
    }

    /** Advances the motion by elapsedMs in 1 ms steps; returns true once it has settled. */
    private boolean step(long elapsedMs) {
        float k = spring.stiffness;
        float c = 2 * spring.dampingRatio * (float) Math.sqrt(k);
        float dt = 0.001f;
        for (long i = 0; i < elapsedMs; i++) {
            velocity += (-k * (value - spring.finalPosition) - c * velocity) * dt;
            value += velocity * dt;
        }
        return Math.abs(value - spring.finalPosition) < SETTLED_DISTANCE
                && Math.abs(velocity) < SETTLED_VELOCITY;
    }
}
