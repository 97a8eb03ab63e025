/*
 * Keeps the web agent and context it is built with, and declares no methods for pages to call.
 */
package cn.zenralio.app;

import android.content.Context;

import com.just.agentweb.AgentWeb;

//网页中的 js 对象 "android"
public class AndroidInterface {
    private AgentWeb agent;
    private Context context;

    public AndroidInterface(AgentWeb agent, Context context) {
        this.agent = agent;
        this.context = context;
    }
}
