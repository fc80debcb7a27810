#!/usr/bin/env bash
# Builds the K8055 board stand-in, stubs/k8055/libk8055-jni.so, against the JDK's JNI headers.
set -e
cd "$(dirname "$0")"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -Wall -I"$java_home/include" -I"$java_home/include/linux" -o libk8055-jni.so k8055-jni.c
