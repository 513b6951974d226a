#!/bin/sh
# Run from the project root as ./braladex-exp.sh MAIN_CLASS [ARGS...]: compiles the project and runs
# that main class on its classes, resources and, when written, the runtime class path file.
if [ $# -eq 0 ]; then
  echo "usage: $0 MAIN_CLASS [ARGS...]" >&2
  exit 1
fi
gradle -q classes || exit 1
classPath="build/classes/java/main:build/classes/scala/main:build/resources/main"
if [ -f .braladex.runtime.path.txt ]; then
  classPath="$classPath:$(cat .braladex.runtime.path.txt)"
fi
mainClass=$1
shift
exec java -cp "$classPath" "$mainClass" "$@"
