/*
 * Reads a JSON asset file on a background thread, pulls each entry's name field into a string
 * array, and hands that array to the listener on the main thread, or null when parsing fails.
 */
package com.app.util;

import android.content.Context;
import android.os.AsyncTask;

import com.app.util.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class GetProvinceListTask extends AsyncTask<Object, Object, String[]> {

    private static final String fileName = "getProvinceList.dat";
    private IProvinceListListener listener;
    private Context context;

    public GetProvinceListTask(Context context, IProvinceListListener listener){
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String[] doInBackground(Object... params) {

        // 读取地址数据文件
        String provinceFile =
                FileUtils.getFromAssets(context, fileName, false);
        try {
            // 生成地址字典对象
            JSONArray provinceArray = new JSONArray(provinceFile);
            // 生成省份列表
            if (provinceArray != null) {
                int size = provinceArray.length();
                // The array keeps the file's order: for [{"name":"A"},{"name":"B"}] the result is
                // {"A","B"}.
                String provinceList[] = new String[size];
                for (int index = 0; index < size; index++) {
                    provinceList[index] =
                            provinceArray.getJSONObject(index).getString(
                                    "name");
                }
                return provinceList;
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Reached when the JSON can't be parsed, so the listener has to handle a null list.
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);

        // Called without a null check, so a listener must be passed to the constructor.
        listener.onProvince(result);

    }

    public interface IProvinceListListener{
        void onProvince(String[] list);
    }
}
