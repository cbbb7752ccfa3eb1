/* Stand-in for Play services' OnSuccessListener. */
package U0;

public interface f {
    void s(Object result);
}
