package datastore;

/** A read that holds the stored data. */
public final class DataStoreEntry extends DataStoreRead {
    public final Object data;

    public DataStoreEntry(Object data, int version) {
        super(version);
        this.data = data;
    }
}
