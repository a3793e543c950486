// Stand-in for cocos2d-x's Lua-Java bridge: no Lua VM here, so it keeps what each Lua function id was called with.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
	public static final Map<Integer, List<String>> calls = new HashMap<>();
	public static final Set<Integer> released = new HashSet<>();

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		calls.computeIfAbsent(luaFunctionId, id -> new ArrayList<>()).add(value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		released.add(luaFunctionId);
	}
}
