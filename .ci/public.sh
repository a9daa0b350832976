#!/bin/bash
# Writes src/main/res/values/ids.xml and public.xml: every id that a layout declares or
# the code names, and every resource of R.java that exists under src/main/res, pinned to
# the id that R.java gives it. Run by .ci/aapt.sh before aapt.
set -e
B="$(cd "$(dirname "$0")/.." && pwd)"; RES="$B/src/main/res"; V="$RES/values"
mkdir -p "$V"
R="$B/src/main/java/com/mobile/jfeye/R.java"
# type name value, from R.java (styleable arrays left out)
awk '/public static final class/ {t=$5} t!="styleable" && /public static final int / {gsub(/;/,""); print t, $5, $7}' "$R" > /tmp/public.$$.r
{
  find "$RES" -type f ! -path "$V/*" | sed -E 's#.*/res/([a-z]+)(-[^/]*)?/([^./]+)\..*#\1 \3#'
  cat "$RES"/values*/*.xml 2>/dev/null | grep -oE '<(string|color|dimen|bool|integer|style|array|string-array|integer-array|drawable|item type="[a-z]+") name="[^"]+"' |
    sed -E 's/<item type="([a-z]+)"/<\1/; s/<(string|integer)-array/<array/; s/<([a-z]+) name="([^"]+)"/\1 \2/; s/^([a-z]+) ([^ ]+)$/\1 \2/' | sed 's/\./_/g'
} | sort -u > /tmp/public.$$.have
{ cat "$RES"/layout*/*.xml 2>/dev/null | grep -oE '@\+id/[A-Za-z0-9_]+' | sed 's#@+id/##'
  grep -rhoE 'R\.id\.[A-Za-z0-9_]+' "$B/src/main/java" "$B/stubs" --include=*.java | grep -v '^R\.id\.$' | sed 's/R\.id\.//'; } | sort -u > /tmp/public.$$.ids
awk 'NR==FNR {ok[$1]=1; next} $1=="id" && ok[$2] {print "    <item type=\"id\" name=\"" $2 "\"/>"}' /tmp/public.$$.ids /tmp/public.$$.r |
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat; echo '</resources>'; } > "$V/ids.xml.$$" && mv "$V/ids.xml.$$" "$V/ids.xml"
awk 'FILENAME==ARGV[1] {ok[$1" "$2]=1; next} FILENAME==ARGV[2] {id[$1]=1; next}
     ($1=="id" && id[$2]) || ($1!="id" && ok[$1" "$2]) {printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, $3}' \
  /tmp/public.$$.have /tmp/public.$$.ids /tmp/public.$$.r |
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat; echo '</resources>'; } > "$V/public.xml.$$" && mv "$V/public.xml.$$" "$V/public.xml"
rm -f /tmp/public.$$.*
