#!/usr/bin/env bash
# Builds the native engine stand-in (stubs/native/*.c) into the libraries GameLet loads.
# Usage: build.sh JAVA_HOME OUT_DIR
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$2"
for src in "$here"/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux" -o "$2/lib$name.so" "$src" -lpthread
done
