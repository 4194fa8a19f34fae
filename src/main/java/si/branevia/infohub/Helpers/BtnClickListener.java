/*
 * Callback that receives the int position of a clicked button.
 */
package si.branevia.infohub.Helpers;

public interface BtnClickListener {
    void onBtnClick(int position);
}
