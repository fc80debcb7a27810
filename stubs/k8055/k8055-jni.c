/*
 * Stand-in for the K8055 USB I/O board (a device): the native library k8055-jni that
 * net.dalrovia.k8055.K8055Impl loads. It holds one in-memory board at address 0 whose
 * digital outputs are wired back to its digital inputs, and prints each output change.
 * Built by stubs/k8055/build.sh into stubs/k8055/libk8055-jni.so.
 */
#include <jni.h>
#include <stdio.h>

#define BOARD_ADDRESS 0

static int board_open;
static unsigned int outputs; /* bit 0 is channel 1 */

static void show(const char *what, jlong channel)
{
	printf("k8055 stand-in: %s %ld, outputs now %02x\n", what, (long)channel, outputs);
	fflush(stdout);
}

static jlong select_board(jlong address)
{
	board_open = address == BOARD_ADDRESS;
	return board_open ? address : -1;
}

JNIEXPORT jlong JNICALL Java_net_dalrovia_k8055_K8055Impl_OpenDevice(JNIEnv *env, jclass cls, jlong address)
{
	return select_board(address);
}

JNIEXPORT jlong JNICALL Java_net_dalrovia_k8055_K8055Impl_SetCurrentDevice(JNIEnv *env, jclass cls, jlong address)
{
	return select_board(address);
}

JNIEXPORT void JNICALL Java_net_dalrovia_k8055_K8055Impl_CloseDevice(JNIEnv *env, jclass cls)
{
	board_open = 0;
}

JNIEXPORT jlong JNICALL Java_net_dalrovia_k8055_K8055Impl_SearchDevices(JNIEnv *env, jclass cls)
{
	return 1 << BOARD_ADDRESS;
}

JNIEXPORT void JNICALL Java_net_dalrovia_k8055_K8055Impl_SetDigitalChannel(JNIEnv *env, jclass cls, jlong channel)
{
	if (board_open && channel >= 1 && channel <= 8) {
		outputs |= 1u << (channel - 1);
		show("set output", channel);
	}
}

JNIEXPORT void JNICALL Java_net_dalrovia_k8055_K8055Impl_ClearDigitalChannel(JNIEnv *env, jclass cls, jlong channel)
{
	if (board_open && channel >= 1 && channel <= 8) {
		outputs &= ~(1u << (channel - 1));
		show("clear output", channel);
	}
}

JNIEXPORT void JNICALL Java_net_dalrovia_k8055_K8055Impl_ClearAllDigital(JNIEnv *env, jclass cls)
{
	if (board_open) {
		outputs = 0;
		show("clear all outputs", 0);
	}
}

/* The five digital inputs read back the first five outputs; -1 when no board is open. */
JNIEXPORT jlong JNICALL Java_net_dalrovia_k8055_K8055Impl_ReadAllDigital(JNIEnv *env, jclass cls)
{
	return board_open ? (jlong)(outputs & 0x1f) : -1;
}

JNIEXPORT void JNICALL Java_net_dalrovia_k8055_K8055Impl_Version(JNIEnv *env, jclass cls)
{
	printf("k8055 stand-in\n");
	fflush(stdout);
}
