// Stand-in for the exit-ad dialog's callback: a(adsType) means the dialog was closed.
package a.a.a;

public interface d {
    void a(int adsType);
}
