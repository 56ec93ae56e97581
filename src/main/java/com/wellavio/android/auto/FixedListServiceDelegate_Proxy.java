/*
 * Forwards calls to the singleton of FixedListServiceDelegate, a class reached only by name
 * through reflection. The enum constructor loads that class, reads its static INSTANCE field as
 * the receiver, and resolves ten methods by exact signature into methodMap under the keys "0" to
 * "9". Each public wrapper fetches its own key and invokes that method on impl. The wrappers print
 * and swallow access and invocation errors, and the ones that return a result then return null, so
 * callers see null instead of an exception.
 */
package com.wellavio.android.auto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A single-constant enum, so the reflective lookup runs once, when the class is first initialized.
 */
public enum FixedListServiceDelegate_Proxy {
	INSTANCE ;
	/**
	 * cls, methodMap and impl are filled once in the constructor and only read afterwards.
	 */
	Class<?> cls = null;
	Map<String,Method> methodMap = new HashMap<>();
	Object impl = null;
	FixedListServiceDelegate_Proxy(){
		try {
			 cls = Class.forName("com.wellavio.android.module.fixedlist_common.FixedListServiceDelegate");
			// The argument to get is ignored for a static field, so impl becomes the delegate's
			// own INSTANCE object.
			impl = cls.getDeclaredField("INSTANCE").get(cls);
			 //initMethod
			Method initMethod = cls.getMethod("init", android.content.Context.class);
			// The keys are fixed strings and each wrapper hard-codes its own, so renumbering an
			// entry here needs the matching change in its wrapper.
			methodMap.put("0",initMethod);
			//refreshMethod
			Method refreshMethod = cls.getMethod("refresh", java.lang.String.class,java.util.List.class,java.util.List.class);
			methodMap.put("1",refreshMethod);
			//loadMoreMethod
			Method loadMoreMethod = cls.getMethod("loadMore", java.lang.String.class,java.util.List.class,java.util.List.class);
			methodMap.put("2",loadMoreMethod);
			//loadDataMethod
			Method loadDataMethod = cls.getMethod("loadData", java.lang.String.class,java.util.List.class,java.util.List.class,boolean.class);
			methodMap.put("3",loadDataMethod);
			//clearMemoryMethod
			Method clearMemoryMethod = cls.getMethod("clearMemory", java.lang.String.class);
			methodMap.put("4",clearMemoryMethod);
			//notifyItemChangedMethod
			Method notifyItemChangedMethod = cls.getMethod("notifyItemChanged", long.class,int.class);
			methodMap.put("5",notifyItemChangedMethod);
			//notifyItemFavourChangedMethod
			Method notifyItemFavourChangedMethod = cls.getMethod("notifyItemFavourChanged", java.lang.String.class,int.class);
			methodMap.put("6",notifyItemFavourChangedMethod);
			//notifyItemChangedMethod
			Method notifyItemChangedMethod1 = cls.getMethod("notifyItemChanged", java.lang.String.class,int.class);
			methodMap.put("7",notifyItemChangedMethod1);
			//notifyItemChangedMethod
			Method notifyItemChangedMethod2 = cls.getMethod("notifyItemChanged", com.wellavio.android.model.Comment.class,int.class);
			methodMap.put("8",notifyItemChangedMethod2);
			//deleteItemMethod
			Method deleteItemMethod = cls.getMethod("deleteItem", long.class);
			methodMap.put("9",deleteItemMethod);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public  void init (android.content.Context context){
		try {
			Method method = methodMap.get("0");
			// Exceptions thrown inside the delegate arrive wrapped in InvocationTargetException
			// and are only printed.
			method.invoke(impl,context);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public  com.wellavio.android.model.ModelResult<java.util.List<com.wellavio.android.model.FeedData>> refresh (java.lang.String className,java.util.List<android.util.Pair<java.lang.String,java.lang.String>> extras,java.util.List<android.util.Pair<java.lang.String,java.lang.String>> customHeaders){
		try {
			Method method = methodMap.get("1");
		    // The unchecked cast relies on the delegate's declared return type; a failed
		    // invocation falls through to return null.
		    return (com.wellavio.android.model.ModelResult<java.util.List<com.wellavio.android.model.FeedData>>)method.invoke(impl,className,extras,customHeaders);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	public  com.wellavio.android.model.ModelResult<java.util.List<com.wellavio.android.model.FeedData>> loadMore (java.lang.String className,java.util.List<android.util.Pair<java.lang.String,java.lang.String>> extras,java.util.List<android.util.Pair<java.lang.String,java.lang.String>> customHeaders){
		try {
			Method method = methodMap.get("2");
		    return (com.wellavio.android.model.ModelResult<java.util.List<com.wellavio.android.model.FeedData>>)method.invoke(impl,className,extras,customHeaders);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	public  com.wellavio.android.model.ModelResult<java.util.List<com.wellavio.android.model.FeedData>> loadData (java.lang.String className,java.util.List<android.util.Pair<java.lang.String,java.lang.String>> extras,java.util.List<android.util.Pair<java.lang.String,java.lang.String>> customHeaders,boolean fetchStatic){
		try {
			Method method = methodMap.get("3");
		    // fetchStatic is boxed to Boolean for invoke and unboxed again to match the boolean
		    // parameter.
		    return (com.wellavio.android.model.ModelResult<java.util.List<com.wellavio.android.model.FeedData>>)method.invoke(impl,className,extras,customHeaders,fetchStatic);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	public  void clearMemory (java.lang.String className){
		try {
			Method method = methodMap.get("4");
			method.invoke(impl,className);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public  void notifyItemChanged (long groupId,int actionType){
		try {
			Method method = methodMap.get("5");
			// groupId and actionType are boxed to Long and Integer for invoke, then unboxed to
			// match the long and int parameters.
			method.invoke(impl,groupId,actionType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public  void notifyItemFavourChanged (java.lang.String groupId,int favourType){
		try {
			Method method = methodMap.get("6");
			method.invoke(impl,groupId,favourType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public  void notifyItemChanged (java.lang.String json,int messageType){
		try {
			Method method = methodMap.get("7");
			method.invoke(impl,json,messageType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public  void notifyItemChanged (com.wellavio.android.model.Comment comment,int messageType){
		try {
			Method method = methodMap.get("8");
			// Key 8 is the overload whose first parameter is a Comment, and it is chosen over the
			// other notifyItemChanged forms by argument type.
			method.invoke(impl,comment,messageType);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public  void deleteItem (long groupId){
		try {
			Method method = methodMap.get("9");
			method.invoke(impl,groupId);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
}
