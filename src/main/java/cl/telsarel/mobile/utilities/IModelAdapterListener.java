package cl.telsarel.mobile.utilities;

/**
 * Callback of an adapter whose row model was picked.
 */
public interface IModelAdapterListener<T> {
    void onModelSelected(T model);
}
