package com.live.voice_room.bussness.chat.data.bean.custom;

/**
 * A custom IM chat message: c_type tells its kind (1001 a shared room, 1002 a gift) and c_data
 * holds that kind's JSON.
 */
public class CustomMessage {
    private int c_type;
    private Object c_data;

    public int getC_type() {
        return c_type;
    }

    public void setC_type(int c_type) {
        this.c_type = c_type;
    }

    public Object getC_data() {
        return c_data;
    }

    public void setC_data(Object c_data) {
        this.c_data = c_data;
    }
}
