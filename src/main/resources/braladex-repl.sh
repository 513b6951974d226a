#!/bin/sh
# Run from the project root: brings the runtime class path file up to date and starts the scala
# REPL on it, passing on this script's arguments.
gradle -q outputRuntimePath < /dev/null || exit 1
exec scala -Xnojline -classpath "$(cat .braladex.runtime.path.txt)" "$@"
