/*
 * Base for playlist screen controllers: it holds an edit flag and a saved position that can be
 * copied from another controller, and it declares abstract hooks for binding the add, edit, done,
 * list and title views. The two grouped bind methods call those hooks in a fixed order. Every
 * message and dialog helper sends its request to the owning activity and returns without doing
 * anything when no activity was given.
 */
package kr.co.soldera.soldera.aquasdk.control;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.util.DialogHelper;

public abstract class PlaylistControlBase {

    /**
     * Position kept for restoring the selection. Only copyStateFrom writes it, so it stays 0
     * unless state is copied from another controller.
     */
    private int savedIndex = 0;
    /**
     * Edit flag. Like savedIndex it is only written through copyStateFrom, so subclasses read it
     * through isEditing but cannot set it directly.
     */
    private boolean editing = false;
    /**
     * Owning activity, used for string lookups and dialogs. When it is null, every show method
     * below returns without showing anything.
     */
    private AquaActivity activity = null;

    public abstract void bindAddButton(Button button);

    public abstract void bindEditButton(Button button);

    public abstract void bindDoneButton(Button button);

    public abstract void bindListView(ListView view, View.OnClickListener listener);

    public abstract void bindTitle(TextView title);

    public PlaylistControlBase(AquaActivity activity) {
        this.activity = activity;
    }

    /**
     * 선택 위치 반환
     */
    private int getSavedIndex(){
        return savedIndex;
    }

    /** 수정 상태 설정 */
    private void setEditing(boolean edit){
        editing = edit;
    }

    /** 선택 위치 설정 */
    private void setSavedIndex(int index){
        savedIndex = index;
    }

    /**
     * 수정 중 반환
     */
    protected boolean isEditing(){
        return editing;
    }

    /* Playlist UI 바인딩 */
    protected void bindPlaylistViews(Button addButton, ListView listView, View.OnClickListener actionListener){
        // 추가 Button
        bindAddButton(addButton);
        // 항목 목록
        bindListView(listView, actionListener);
    }

    /** 버튼 바인딩 */
    protected void bindButtons(Button editButton, TextView titleView, Button doneButton){
        // 수정/완료 Button
        bindEditButton(editButton);
        bindDoneButton(doneButton);
        // 타이틀
        bindTitle(titleView);
    }

    /** 상태 복사 */
    protected void copyStateFrom(PlaylistControlBase other){
        // A null source leaves this object's state unchanged. Otherwise both the edit flag and the
        // saved index are overwritten; the source's private getters can be read because both
        // objects share this class.
        if(other == null) return;

        // 편집 중 여부
        setEditing(other.isEditing());
        // 선택 위치
        setSavedIndex(other.getSavedIndex());
    }

    /** 메시지 표시 */
    protected void showResMessage(int messageId){
        if (activity == null)
            return;

        // Resolves the string resource first, then shows it through the same one-button path as
        // plain text messages.
        showMessage(activity.getString(messageId));
    }

    /** 알림 표시 */
    protected void showResNotice(int messageId, DialogHelper.DialogListener listener){
        if(activity == null) return;

        // Unlike showResMessage, this passes the resource id straight to the activity along with
        // the caller's listener, so the caller learns which button was pressed.
        activity.showCustomDialogById(R.string.notice_title, messageId, listener);
    }

    /** 메시지 표시 */
    protected void showMessage(String message){
        if(activity == null) return;

        // Supplies a listener that ignores the button id, so the dialog only closes.
        showMessageWithListener(message, new DialogHelper.DialogListener(){
            @Override
            public void onButtonClick(int id){
                // DO NOTHING
            }
        });
    }

    /** 이벤트 처리 메시지 표시 */
    protected void showMessageWithListener(String message, DialogHelper.DialogListener listener){
        if(activity == null) return;

        activity.showMessageDialog(R.string.notice_title, message, listener);
    }

    /** 대화상자 표시 */
    protected void showResDialog(int messageId, DialogHelper.DialogListener listener){
        if (activity == null)
            return;
        showDialog(activity.getString(messageId), listener);
    }

    /** 대화상자 표시 */
    protected void showDialog(String message, DialogHelper.DialogListener listener){
        if (activity == null)
            return;
        // Shows a two-button dialog. Callers compare the reported id with ok_btn to decide whether
        // to act.
        activity.showTwoButtonTextDialog(R.string.notice_title, message, listener);
    }
}
