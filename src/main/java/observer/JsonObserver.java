package observer;

import io.reactivex.Observer;

/**
 * An Observer of the content server's replies; each caller handles all four events itself.
 */
public abstract class JsonObserver<T> implements Observer<T> {
}
