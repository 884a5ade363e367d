/*
 * Success means status is exactly 200; getListModels returns datas as held, which is null when the
 * answer had none.
 */
package lanlevan.musicvideo.tubemusic.model;

import java.util.ArrayList;

/**
 * The app server's answer: {"status":200,"msg":"...","datas":[...]}.
 */
public class ResultModel<T> {
    private int status;
    private String msg;
    private ArrayList<T> datas;

    public boolean isResultOk() {
        return status == 200;
    }

    public ArrayList<T> getListModels() {
        return datas;
    }
}
