/*
 * Stand-in for the printer maker's native library SYNELIA (libSYNELIA.so), which com.synelia.PrinterEscCmd
 * loads. Of its functions the code calls escPrintText only: it sends the text, GBK-encoded, to the printer
 * connected through com.synelia.BluetoothService (ABillPrint.mService) and answers false when none is connected.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_synelia_PrinterEscCmd_escPrintText(JNIEnv *env, jobject self, jstring text)
{
	jclass print = (*env)->FindClass(env, "com/nordenia/wlbcommon/bills/ABillPrint");
	jobject service = (*env)->GetStaticObjectField(env, print,
			(*env)->GetStaticFieldID(env, print, "mService", "Lcom/synelia/BluetoothService;"));
	if (service == NULL)
		return JNI_FALSE;
	jclass bt = (*env)->GetObjectClass(env, service);
	// BluetoothService.STATE_CONNECTED
	if ((*env)->CallIntMethod(env, service, (*env)->GetMethodID(env, bt, "getState", "()I")) != 3)
		return JNI_FALSE;
	jobject gbk = (*env)->CallObjectMethod(env, text, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, text),
			"getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "GBK"));
	(*env)->CallVoidMethod(env, service, (*env)->GetMethodID(env, bt, "write", "([B)V"), gbk);
	return JNI_TRUE;
}
