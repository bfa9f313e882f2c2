/*
 * Reads a text asset into a single string; an empty path, an empty file or an IOException all
 * yield "0" instead.
 */
package loader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    public static String readAsset(Context context, String filePath) {
        try {
            String result = "";
            if (!filePath.equals("")) {
                InputStream is = context.getResources().getAssets().open(filePath);// 打开文件
                InputStreamReader inputReader = new InputStreamReader(is);
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line;
                // 判断是否读取到文件尾部，否则一直读取
                while ((line = bufReader.readLine()) != null) {
                    // readLine strips line terminators, so a file with lines "ab" and "cd" returns
                    // "abcd".
                    result += line;
                }
                bufReader.close();
                if (!result.equals("")) {
                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "0";
    }
}
