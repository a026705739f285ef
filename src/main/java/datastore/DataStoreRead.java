package datastore;

/** A read of the data store at a version. */
public class DataStoreRead {
    public final int version;

    public DataStoreRead(int version) {
        this.version = version;
    }
}
