/* Stand-in for Play services' OnFailureListener. */
package U0;

public interface e_2 {
    void n(Exception e);
}
