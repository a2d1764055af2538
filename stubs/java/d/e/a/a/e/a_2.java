package d.e.a.a.e;

/**
 * Stand-in: the Tasks API's OnCompleteListener under the short name IndexAvtivity implements.
 */
public interface a_2<T> {
    /** onComplete */
    void a(b_2<T> task);
}
