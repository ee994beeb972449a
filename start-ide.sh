#!/bin/bash
# Starts the Eclipse Java IDE with the class-diagram plug-in and the stubs/ fragments installed.
#   ./start-ide.sh [workspace-folder]      (default workspace: ./workspace)
# The IDE is the product that the build materialises from the pinned target platform
# (org.jalsatia.ide/target/products); it is built first when it is missing.
# It opens on $DISPLAY, or on a new Xvfb display when there is none.
# OSGi console: telnet localhost ${CONSOLE_PORT:-5555}; log: <workspace>/.metadata/.log
set -euo pipefail
cd "$(dirname "$0")"
DATA=$(realpath -m "${1:-workspace}")
IDE=$(ls -d org.jalsatia.ide/target/products/org.jalsatia.ide/linux/gtk/* 2>/dev/null | head -1 || true)
if [ -z "$IDE" ]; then
  mvn -B -q package -DskipTests
  IDE=$(ls -d org.jalsatia.ide/target/products/org.jalsatia.ide/linux/gtk/* | head -1)
fi
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:${XVFB_DISPLAY:-99}
  if ! xdpyinfo >/dev/null 2>&1; then
    Xvfb "$DISPLAY" -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 &
    for i in $(seq 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.1; done
  fi
fi
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
exec java -Xmx1g -jar "$IDE"/plugins/org.eclipse.equinox.launcher_*.jar \
  -data "$DATA" -consoleLog -console "${CONSOLE_PORT:-5555}" -clean
