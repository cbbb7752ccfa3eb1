/* Stand-in for a pager's page change listener. */
package widget;

public interface PageListener {
    void onPageScrolled(int position, float offset);

    void onPageSelected(int position);

    void onPageStateChanged(int state);
}
