/*
 * Connects the humansdk HKHumanInterface callbacks to managed code running under the Mono Android
 * runtime. The static initializer registers the class and its native-method table with the runtime
 * before any instance exists, which binds each private native method to a managed handler.
 * Creating an instance activates the paired managed object. After that, each interface callback
 * the SDK invokes is handed unchanged to its native counterpart. A reference list lets the managed
 * side keep Java objects reachable for as long as this object lives.
 */
package melnebex;


public class HumanModel
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.biodigital.humansdk.HKHumanInterface
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry gives a native method name, its JNI signature, the name of
		// the managed handler getter and, after a final colon, the managed invoker type and
		// assembly that supply that handler. The runtime reads this table to bind the n_ methods
		// below, so renaming a native method or changing its signature requires its entry to
		// change to match.
		__md_methods = 
			"n_onAnimationComplete:()V:GetOnAnimationCompleteHandler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onAnnotationCreated:(Ljava/lang/String;)V:GetOnAnnotationCreated_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onAnnotationDestroyed:(Ljava/lang/String;)V:GetOnAnnotationDestroyed_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onAnnotationUpdated:(Lcom/biodigital/humansdk/HKAnnotation;)V:GetOnAnnotationUpdated_Lcom_biodigital_humansdk_HKAnnotation_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onAnnotationsShown:(Ljava/lang/Boolean;)V:GetOnAnnotationsShown_Ljava_lang_Boolean_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onCameraUpdated:(Lcom/biodigital/humansdk/HKCamera;)V:GetOnCameraUpdated_Lcom_biodigital_humansdk_HKCamera_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onChapterTransition:(Ljava/lang/String;)V:GetOnChapterTransition_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onModelLoadError:(Ljava/lang/String;)V:GetOnModelLoadError_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onModelLoaded:(Ljava/lang/String;)V:GetOnModelLoaded_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onObjectColor:(Ljava/lang/String;Lcom/biodigital/humansdk/HKColor;)V:GetOnObjectColor_Ljava_lang_String_Lcom_biodigital_humansdk_HKColor_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onObjectDeselected:(Ljava/lang/String;)V:GetOnObjectDeselected_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onObjectPicked:(Ljava/lang/String;[D)V:GetOnObjectPicked_Ljava_lang_String_arrayDHandler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onObjectSelected:(Ljava/lang/String;)V:GetOnObjectSelected_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onObjectsShown:(Ljava/util/Map;)V:GetOnObjectsShown_Ljava_util_Map_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onSceneCapture:(Ljava/lang/String;)V:GetOnSceneCapture_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onSceneInit:(Ljava/lang/String;)V:GetOnSceneInit_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onSceneRestore:()V:GetOnSceneRestoreHandler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onScreenshot:(Landroid/graphics/Bitmap;)V:GetOnScreenshot_Landroid_graphics_Bitmap_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onTimelineUpdated:(Lcom/biodigital/humansdk/HKTimeline;)V:GetOnTimelineUpdated_Lcom_biodigital_humansdk_HKTimeline_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onXrayEnabled:(Ljava/lang/Boolean;)V:GetOnXrayEnabled_Ljava_lang_Boolean_Handler:Com.Biodigital.Humansdk.IHKHumanInterfaceInvoker, HumanKitKotlinBinding\n" +
			"";
		// Runs once, when the class is initialized, and ties the managed type name and assembly to
		// this Java class and its method table. The native methods have no managed binding until
		// this registration has run.
		mono.android.Runtime.register ("TMAnatomy.Droid.HumanModel, TMAnatomy.Android", HumanModel.class, __md_methods);
	}

	public HumanModel ()
	{
		super ();
		// The exact-class test means only a plain HumanModel activates here; an instance of a Java
		// subclass skips this call.
		if (getClass () == HumanModel.class) {
			// Asks the Mono runtime to create the managed HumanModel paired with this Java object,
			// passing an empty argument array to match the parameterless constructor.
			mono.android.TypeManager.Activate ("TMAnatomy.Droid.HumanModel, TMAnatomy.Android", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * Does no work in Java and goes straight to the native method, as every callback below does,
	 * so all behaviour lives in the managed handler bound at registration.
	 */
	public void onAnimationComplete ()
	{
		n_onAnimationComplete ();
	}

	private native void n_onAnimationComplete ();


	public void onAnnotationCreated (java.lang.String p0)
	{
		n_onAnnotationCreated (p0);
	}

	private native void n_onAnnotationCreated (java.lang.String p0);


	public void onAnnotationDestroyed (java.lang.String p0)
	{
		n_onAnnotationDestroyed (p0);
	}

	private native void n_onAnnotationDestroyed (java.lang.String p0);


	public void onAnnotationUpdated (com.biodigital.humansdk.HKAnnotation p0)
	{
		n_onAnnotationUpdated (p0);
	}

	private native void n_onAnnotationUpdated (com.biodigital.humansdk.HKAnnotation p0);


	/**
	 * The parameter is a boxed Boolean, so a null from the SDK reaches the managed handler as
	 * null; nothing is unboxed in Java.
	 */
	public void onAnnotationsShown (java.lang.Boolean p0)
	{
		n_onAnnotationsShown (p0);
	}

	private native void n_onAnnotationsShown (java.lang.Boolean p0);


	public void onCameraUpdated (com.biodigital.humansdk.HKCamera p0)
	{
		n_onCameraUpdated (p0);
	}

	private native void n_onCameraUpdated (com.biodigital.humansdk.HKCamera p0);


	public void onChapterTransition (java.lang.String p0)
	{
		n_onChapterTransition (p0);
	}

	private native void n_onChapterTransition (java.lang.String p0);


	public void onModelLoadError (java.lang.String p0)
	{
		n_onModelLoadError (p0);
	}

	private native void n_onModelLoadError (java.lang.String p0);


	public void onModelLoaded (java.lang.String p0)
	{
		n_onModelLoaded (p0);
	}

	private native void n_onModelLoaded (java.lang.String p0);


	public void onObjectColor (java.lang.String p0, com.biodigital.humansdk.HKColor p1)
	{
		n_onObjectColor (p0, p1);
	}

	private native void n_onObjectColor (java.lang.String p0, com.biodigital.humansdk.HKColor p1);


	public void onObjectDeselected (java.lang.String p0)
	{
		n_onObjectDeselected (p0);
	}

	private native void n_onObjectDeselected (java.lang.String p0);


	/**
	 * No null or length check is made on p1 before it is handed on, so the managed handler sees
	 * whatever array the SDK supplied.
	 */
	public void onObjectPicked (java.lang.String p0, double[] p1)
	{
		n_onObjectPicked (p0, p1);
	}

	private native void n_onObjectPicked (java.lang.String p0, double[] p1);


	public void onObjectSelected (java.lang.String p0)
	{
		n_onObjectSelected (p0);
	}

	private native void n_onObjectSelected (java.lang.String p0);


	/**
	 * The raw Map has no type parameters, so its key and value types are not checked in Java
	 * before forwarding.
	 */
	public void onObjectsShown (java.util.Map p0)
	{
		n_onObjectsShown (p0);
	}

	private native void n_onObjectsShown (java.util.Map p0);


	public void onSceneCapture (java.lang.String p0)
	{
		n_onSceneCapture (p0);
	}

	private native void n_onSceneCapture (java.lang.String p0);


	public void onSceneInit (java.lang.String p0)
	{
		n_onSceneInit (p0);
	}

	private native void n_onSceneInit (java.lang.String p0);


	public void onSceneRestore ()
	{
		n_onSceneRestore ();
	}

	private native void n_onSceneRestore ();


	/**
	 * The Bitmap is forwarded as received; nothing here recycles it, so its handling is left to
	 * the managed handler and the SDK.
	 */
	public void onScreenshot (android.graphics.Bitmap p0)
	{
		n_onScreenshot (p0);
	}

	private native void n_onScreenshot (android.graphics.Bitmap p0);


	public void onTimelineUpdated (com.biodigital.humansdk.HKTimeline p0)
	{
		n_onTimelineUpdated (p0);
	}

	private native void n_onTimelineUpdated (com.biodigital.humansdk.HKTimeline p0);


	public void onXrayEnabled (java.lang.Boolean p0)
	{
		n_onXrayEnabled (p0);
	}

	private native void n_onXrayEnabled (java.lang.Boolean p0);

	/**
	 * Holds Java objects added through monodroidAddReference. While this object is reachable, the
	 * list keeps them reachable by the Java garbage collector too.
	 */
	private java.util.ArrayList refList;
	/**
	 * Creates the list lazily on the first add. Duplicates are kept, since ArrayList.add accepts
	 * any element, including null.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated. If nothing was ever added the field is still null,
	 * and the guard makes this a no-op.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
