// Stand-in for FloatPropertyCompat of the support library's dynamic-animation module, which no
// package registry reachable here serves. Written from this app's callers: a named float
// property that a SpringAnimation reads and writes on its target object.
package android.support.animation;

public abstract class FloatPropertyCompat<T> {

    final String name;

    public FloatPropertyCompat(String name) {
        this.name = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
