/*
 * Connects an Android activity and the humansdk service callbacks to managed code in the Mono
 * Android runtime. The static table is registered once, the managed peer is activated on
 * construction, and lifecycle, permission and SDK-service callbacks are then passed unchanged to
 * native methods.
 */
package melnebex;


public class MainActivity
	extends crc643f46942d9dd1fff9.FormsAppCompatActivity
	implements
		mono.android.IGCUserPeer,
		com.biodigital.humansdk.HKServicesInterface
{
/** @hide */
	public static final String __md_methods;
	static {
		// The first two entries have no invoker type or assembly. The SDK-service entries do,
		// because their handlers come from the binding's invoker.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"n_onInvalidSDK:()V:GetOnInvalidSDKHandler:Com.Biodigital.Humansdk.IHKServicesInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onModelDownloaded:(Ljava/lang/String;)V:GetOnModelDownloaded_Ljava_lang_String_Handler:Com.Biodigital.Humansdk.IHKServicesInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onModelsLoaded:()V:GetOnModelsLoadedHandler:Com.Biodigital.Humansdk.IHKServicesInterfaceInvoker, HumanKitKotlinBinding\n" +
			"n_onValidSDK:()V:GetOnValidSDKHandler:Com.Biodigital.Humansdk.IHKServicesInterfaceInvoker, HumanKitKotlinBinding\n" +
			"";
		mono.android.Runtime.register ("TMAnatomy.Droid.MainActivity, TMAnatomy.Android", MainActivity.class, __md_methods);
	}

	public MainActivity ()
	{
		super ();
		if (getClass () == MainActivity.class) {
			mono.android.TypeManager.Activate ("TMAnatomy.Droid.MainActivity, TMAnatomy.Android", "", this, new java.lang.Object[] {  });
		}
	}

	public MainActivity (int p0)
	{
		super (p0);
		if (getClass () == MainActivity.class) {
			// The runtime is given System.Int32 as the parameter type so that it picks the managed
			// constructor taking one int, with p0 as its argument.
			mono.android.TypeManager.Activate ("TMAnatomy.Droid.MainActivity, TMAnatomy.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { p0 });
		}
	}

	/**
	 * Does not call super in Java. Android requires the base onCreate to run, so that call has to
	 * come from the managed handler.
	 */
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	/**
	 * The request code, permission names and grant results are forwarded unchanged, with no length
	 * check on the arrays.
	 */
	public void onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2)
	{
		n_onRequestPermissionsResult (p0, p1, p2);
	}

	private native void n_onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2);


	public void onInvalidSDK ()
	{
		n_onInvalidSDK ();
	}

	private native void n_onInvalidSDK ();


	public void onModelDownloaded (java.lang.String p0)
	{
		n_onModelDownloaded (p0);
	}

	private native void n_onModelDownloaded (java.lang.String p0);


	public void onModelsLoaded ()
	{
		n_onModelsLoaded ();
	}

	private native void n_onModelsLoaded ();


	public void onValidSDK ()
	{
		n_onValidSDK ();
	}

	private native void n_onValidSDK ();

	private java.util.ArrayList refList;
	/**
	 * Works as in HumanModel: the list is created lazily and duplicates are kept.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
