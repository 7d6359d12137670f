package adbase;

/** One native ad unit's loader. */
public interface AdItemSource {
    void load();
}
