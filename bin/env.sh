# Sourced by the README's start commands (". bin/env.sh"): builds the project once, sets CP to
# its classpath, sets $ALLUSERSPROFILE to the data folder (data/ unless already set) with the
# sub-folders the programs write to, and enters the working folder run/ (sample ini files).
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]:-$0}")/.." && pwd)
[ -f "$ROOT/target/classpath.txt" ] || (cd "$ROOT" && mvn -B -q -DskipTests package)
export CP="$ROOT/target/classes:$(cat "$ROOT/target/classpath.txt")"
export ALLUSERSPROFILE=${ALLUSERSPROFILE:-$ROOT/data}
mkdir -p "$ALLUSERSPROFILE/Talbeno Manager" \
  "$ALLUSERSPROFILE/$(sed -n 's#.*"/\([^/"]*\)/event.log".*#\1#p' "$ROOT/src/main/java/com/galberio/util/EventLog.java")"
mkdir -p "$ROOT/run" && cd "$ROOT/run"
