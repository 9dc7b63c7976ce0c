/*
 * Hosts a Facebook game request dialog built from the intent extras that
 * FacebookContext.showGameRequestDialog puts in. onCreate reads seven string extras. It always
 * sets the message and sets each other field only when that extra is non-null. It then registers
 * an FBGameRequestCallback on a fresh CallbackManager and shows the dialog. onActivityResult
 * forwards results to that manager so the callback receives the dialog's outcome.
 */
package ru.mivimex.air.extension.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.facebook.callbacks.FBGameRequestCallback;

public class GameRequestActivity extends Activity {
    private static final String TAG = "FB_GameRequestActivity";

    private Bundle _extras;
    private CallbackManager _callbackManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Направляем эвент
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Air.logD(TAG, "FB_GameRequestActivity::onCreate");

        super.onCreate(savedInstanceState);

        // Сохраняем коллбеки
        _callbackManager = CallbackManager.Factory.create();

        // Извлекаем параметры
        _extras = getIntent().getExtras();

        // getExtras must return non-null here; intents from showGameRequestDialog always carry all
        // seven keys, though their values may be null.
        String message = _extras.getString("message");
        String title = _extras.getString("title");
        String data = _extras.getString("data");
        String filterStr = _extras.getString("filterStr");
        String to = _extras.getString("to");
        String actionTypeStr = _extras.getString("actionTypeStr");
        String objectID = _extras.getString("objectID");

        // Начинаем конструировать нужные параметры

        // Собираем сообщения
        GameRequestContent.Builder requestContentBuilder = new GameRequestContent.Builder().
                setMessage(message);

        // Все прочее если существует
        if (title != null) requestContentBuilder.setTitle(title);
        if (data != null) requestContentBuilder.setData(data);

        // Фильтр
        if (filterStr != null && filterStr.equals("app_non_users")) {
            GameRequestContent.Filters filter = GameRequestContent.Filters.APP_NON_USERS;
            Air.logD(TAG, "FB_GameRequestActivity::onCreate - Filter: " + filter.toString());
            requestContentBuilder.setFilters(filter);
        }

        if (to != null) requestContentBuilder.setTo(to);

        // Тип
        if (actionTypeStr != null) {
            // valueOf needs the exact, case-sensitive constant name, such as "SEND". Any other
            // string throws IllegalArgumentException, and onCreate stops before the dialog is
            // shown.
            GameRequestContent.ActionType actionType = GameRequestContent.ActionType.valueOf(actionTypeStr);
            Air.logD(TAG, "FB_GameRequestActivity::onCreate - ActionType: " + actionType.toString());
            requestContentBuilder.setActionType(actionType);
        }

        if (objectID != null) requestContentBuilder.setObjectId(objectID);


        Air.logD(TAG, "FB_GameRequestActivity::onCreate - showing");

        // Актвируем окно
        GameRequestDialog dialog = new GameRequestDialog(this);
        FBGameRequestCallback callback = new FBGameRequestCallback(this);
        // The callback is tied to _callbackManager, which receives the dialog result only because
        // onActivityResult forwards it there.
        dialog.registerCallback(_callbackManager, callback);
        dialog.show(requestContentBuilder.build());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
