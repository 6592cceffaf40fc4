#!/usr/bin/env bash
# Starts an Eclipse application with the Equinox launcher on the bundles `mvn package` gathered in
# runtime/target/eclipse (plugins/: Eclipse 4.34, project/: the project's bundles).
#
#   runtime/eclipse.sh [options] APPLICATION [ARGS...]   e.g. runtime/eclipse.sh org.eclipse.ui.ide.workbench
#   runtime/eclipse.sh --write-config                    only writes both configurations (done by mvn package)
# Options:
#   --headless        the small set (core runtime, registry, jobs, preferences, app, SCR) instead of the IDE set
#   --data DIR        the workspace (default: target/eclipse/workspace, or @none with --headless)
#   --bundle JAR      one more bundle (repeatable); every jar in project/ and in $ECLIPSE_BUNDLES joins too
#   --config DIR      the configuration folder (default: target/eclipse/configuration[-headless])
#   --home DIR        where plugins/ and project/ are (default: target/eclipse beside this script)
# Extra JVM options come from $JAVA_OPTS. The application's exit code becomes the script's.
set -euo pipefail

home="$(cd "$(dirname "$0")" && pwd)/target/eclipse"
set_name=ide data="" config="" write_only=false
extra=(${ECLIPSE_BUNDLES:-})
while [ $# -gt 0 ]; do
  case "$1" in
    --headless) set_name=headless; shift;;
    --data) data="$2"; shift 2;;
    --bundle) extra+=("$2"); shift 2;;
    --config) config="$2"; shift 2;;
    --home) home="$2"; shift 2;;
    --write-config) write_only=true; shift;;
    --) shift; break;;
    *) break;;
  esac
done
[ -d "$home/plugins" ] || { echo "eclipse.sh: no $home/plugins; run mvn package first" >&2; exit 2; }
home="$(cd "$home" && pwd)"

# the bundles a headless application needs besides its own
headless_set="org.eclipse.core.runtime org.eclipse.equinox.common org.eclipse.equinox.registry
  org.eclipse.equinox.preferences org.eclipse.equinox.app org.eclipse.core.jobs org.eclipse.core.contenttype
  org.osgi.service.prefs org.apache.felix.scr org.osgi.service.component org.osgi.util.promise org.osgi.util.function"

is_bundle() { # a jar whose manifest names a bundle (when unzip is at hand to read it)
  command -v unzip >/dev/null || return 0
  unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | grep '^Bundle-SymbolicName:' >/dev/null
}

# writes $1/config.ini for bundle set $2
write_config() {
  local dir="$1" which="$2" jar name list=() entry
  for jar in "$home"/plugins/*.jar; do
    name="$(basename "$jar")"; name="${name%-*.jar}"
    case "$name" in org.eclipse.osgi|org.eclipse.equinox.launcher) continue;; esac
    if [ "$which" = headless ] && [[ " $(echo $headless_set) " != *" $name "* ]]; then continue; fi
    is_bundle "$jar" && list+=("$jar")
  done
  for jar in "$home"/project/*.jar "${extra[@]}"; do
    [ -f "$jar" ] && is_bundle "$jar" && list+=("$(cd "$(dirname "$jar")" && pwd)/$(basename "$jar")")
  done
  local bundles=""
  for jar in "${list[@]}"; do
    entry="reference:file:$jar"
    case "$(basename "$jar")" in
      org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) entry="$entry@2:start";;
      org.eclipse.core.runtime-*) entry="$entry@4:start";;
    esac
    bundles="${bundles:+$bundles,\\
  }$entry"
  done
  mkdir -p "$dir"
  cat > "$dir/config.ini" <<EOF
# written by runtime/eclipse.sh ($which set)
osgi.framework=file:$(ls "$home"/plugins/org.eclipse.osgi-*.jar)
osgi.bundles.defaultStartLevel=4
osgi.configuration.cascaded=false
eclipse.ignoreApp=false
osgi.bundles=$bundles
EOF
}

if $write_only; then
  write_config "$home/configuration" ide
  write_config "$home/configuration-headless" headless
  exit 0
fi

[ $# -gt 0 ] || { sed -n '2,13p' "$0" >&2; exit 2; }
app="$1"; shift
if [ "$set_name" = headless ]; then
  config="${config:-$home/configuration-headless}"; data="${data:-@none}"
else
  config="${config:-$home/configuration}"; data="${data:-$home/workspace}"
fi
write_config "$config" "$set_name"
rm -rf "$config"/org.eclipse.*   # caches of an earlier start (-clean leaves the registry's when the set changes)
exec java ${JAVA_OPTS:-} -jar "$(ls "$home"/plugins/org.eclipse.equinox.launcher-*.jar)" \
  -configuration "$config" -clean -consoleLog -nosplash -data "$data" -application "$app" "$@"
