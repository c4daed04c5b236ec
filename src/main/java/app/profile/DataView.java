/*
 * Generic view callback through which a presenter hands over loaded data of type T.
 */
package app.profile;

public interface DataView<T> {
    void showItems(T t);

}
