/*
 * Declares no methods, so it defines no callback contract yet.
 */
package opensourcecode.com.paginationview;

public interface PageChangedCallback {
}
