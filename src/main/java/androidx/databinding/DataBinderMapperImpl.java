package androidx.databinding;

/**
 * DataBindingUtil instantiates this class; the data-binding compiler generates it in an app, and
 * databinding-runtime's AAR leaves it out. Without the compiler, the app provides it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.prilavik.one.AppDataBinderMapper());
    }
}
