// Stand-in for the cocos2d-x engine's Lua bridge, not the engine. Lua functions are Java callbacks
// here: registered by handle, as Lua hands a function to Java, or by global name. A call to an
// unknown or released one is logged and does nothing.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Cocos2dxLuaJavaBridge";
	private static final Map<Integer, Consumer<String>> functions = new ConcurrentHashMap<>();
	private static final Map<String, Consumer<String>> globals = new ConcurrentHashMap<>();
	private static int lastHandle = 0;

	/** The handle that Lua passes to Java for this function. */
	public static synchronized int registerLuaFunction(Consumer<String> function) {
		functions.put(++lastHandle, function);
		return lastHandle;
	}

	public static void registerLuaGlobalFunction(String name, Consumer<String> function) {
		globals.put(name, function);
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return call(functions.get(luaFunctionId), "function " + luaFunctionId, value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return call(globals.get(luaFunctionName), luaFunctionName, value);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		functions.remove(luaFunctionId);
		return 0;
	}

	private static int call(Consumer<String> function, String name, String value) {
		if (function == null) {
			Log.w(TAG, "no Lua " + name + ", dropped: " + value);
			return -1;
		}
		Log.d(TAG, "Lua " + name + "(" + value + ")");
		// Unlike the engine, which calls into Lua, this stub runs the Java consumer on the
		// caller's thread.
		function.accept(value);
		return 0;
	}
}
