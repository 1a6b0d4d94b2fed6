#!/usr/bin/env bash
# Starts an Eclipse IDE workbench assembled from Central's Eclipse 4.34 bundles (pom.xml beside this script) with
# the plug-in and the m2e stand-in. Build them first: mvn -B package -DskipTests -pl com.telralix.clm.ide.eclipse -am
# Usage: com.telralix.clm.ide.eclipse/workbench/run.sh [WORKSPACE]   (default com.telralix.clm.ide.eclipse/target/workbench/ws)
# With DISPLAY set it uses that display (e.g. an Xvfb started by hand); without, it runs under xvfb-run.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
out="$root/com.telralix.clm.ide.eclipse/target/workbench"
workspace="${1:-$out/ws}"
rm -rf "$out/plugins" "$out/configuration"
mvn -B -q -f "$here/pom.xml" dependency:copy-dependencies -DoutputDirectory="$out/plugins"
python3 "$here/assemble.py" "$out" "$root"
osgi="$(ls "$out"/plugins/org.eclipse.osgi-*.jar)"
launcher="$(ls "$out"/plugins/org.eclipse.equinox.launcher-*.jar)"
# the launcher stops the framework when the workbench exits (the framework's own main keeps it running)
command=(java -Dosgi.framework="file:$osgi" -Dosgi.configuration.area="$out/configuration" -jar "$launcher"
  -install "$out" -data "$workspace" -consoleLog -application org.eclipse.ui.ide.workbench)
if [ -n "${DISPLAY:-}" ]; then
  exec "${command[@]}"
fi
exec xvfb-run -a -s "-screen 0 1400x900x24" "${command[@]}"
