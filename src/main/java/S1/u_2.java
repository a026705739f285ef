package S1;

/** A worker event carried by a push message. */
public interface u_2 {
}
