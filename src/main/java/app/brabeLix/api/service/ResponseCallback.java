/*
 * Fits Retrofit's callback to the server's reply envelope while the app is in the foreground. A
 * body with resultCode 0 hands its data value to the subclass, and anything else goes to the
 * subclass's onFailure. Replies that arrive while the app is in the background are dropped without
 * running either hook.
 */
package app.brabeLix.api.service;

import android.widget.Toast;

import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.utils.ForegroundChecker;
import app.brabeLix.utils.Logger;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback<T> implements Callback<Map<String,Object>> {

    String errorMessage;

    @Override
    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
        if (ForegroundChecker.isForeground(ContextUtil.getInstance().getAppContext())) {
            Logger.log("response = " + response);
            Logger.log("response.body() = " + String.valueOf(response.body()));
            Throwable throwable;
            if (response != null && response.body() != null){

                Map map = response.body();
                // Gson reads untyped JSON numbers as Double, hence the cast; for the same reason a
                // code of 3 shows as "3.0" in errorMessage.
                if (((Double) map.get("resultCode")).intValue() == 0) {
                    T data = (T) map.get("data");
                    // onData runs only for non-null data, while onDataReceived also receives null
                    // and runs only if the app is still in the foreground.
                    if (data != null) {
                        onData(data);
                    }
                    if (ForegroundChecker.isForeground(ContextUtil.getInstance().getAppContext())) {
                        onDataReceived(data);
                    }
                    return;
                } else {
                    ContextUtil.isNetworkAvailable = true;
                    errorMessage = map.get("resultCode") + " - " + map.get("resultMessage");
                    throwable = new Throwable(errorMessage);
                }

            }else {

                // Retrofit leaves the body null for non-2xx statuses, so such responses show the
                // generic HTTP error toast before failing.
                Toast.makeText(ContextUtil.getInstance().getAppContext(), R.string.http_error, Toast.LENGTH_LONG).show();

                throwable = new Throwable("response body null");
            }

            onFailure(call, throwable);
        }
    }

    @Override
    public abstract void onFailure(Call<Map<String, Object>> call, Throwable throwable);

    protected abstract void onData(T data);

    protected void onDataReceived(T data) {
    }
}
