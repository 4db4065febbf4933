#!/usr/bin/env bash
# Builds and runs the app under Robolectric.
#   ./build.sh test            installs what the build needs, builds, runs the tests
#   ./build.sh start           builds, then starts the app and its example (see README.md)
#   ./build.sh server [PORT]   starts the homework server's stand-in (stubs/) on PORT (8089)
# Maven cannot put an AAR on a class path nor run aapt, so this script first prepares, under
# target/prep: the npm packages, the classes of every AAR in one jar, and R with the resource APK.
set -euo pipefail
cd "$(dirname "$0")"
P=target/prep
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
NPM_PACKAGES="react-native@0.59.10 react-native-vector-icons@6.6.0 react-native-image-picker@0.28.1
  react-native-autoheight-webview@0.10.6 react-native-linear-gradient@2.5.6 rn-fetch-blob@0.10.15
  react-native-splash-screen@3.2.0 react-native-wechat@1.9.12 react-native-orientation@3.1.3
  react-native-keep-awake@4.0.0 react-native-qq@2.0.5"

prepare() {
  if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
  fi
  if [ ! -f $P/android-libs.jar ]; then
    rm -rf $P && mkdir -p $P/npm $P/rn-src $P/classes
    (cd $P/npm && npm pack --silent $NPM_PACKAGES >/dev/null)
    for tgz in $P/npm/*.tgz; do
      local dir=$P/npm/$(basename "$tgz" | sed -E 's/-[0-9.]+\.tgz$//')
      mkdir -p $dir && tar xzf "$tgz" -C $dir --strip-components=1
      if [ -d $dir/android/src/main/java ]; then cp -r $dir/android/src/main/java/. $P/rn-src/; fi
      for jar in $dir/android/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d $P/classes; fi; done
    done
    mvn -q -U dependency:copy-dependencies -DincludeTypes=aar -Dmdep.prependGroupId=true -DoutputDirectory=$P/aar
    for aar in $P/aar/*.aar; do
      local dir=$P/aar/$(basename "$aar" .aar)
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      unzip -qo "$dir/classes.jar" -d $P/classes
      for jar in "$dir"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d $P/classes; fi; done
    done
    rm -rf $P/classes/META-INF && (cd $P/classes && jar cf ../android-libs.jar .)
  fi
  # R for the app and for every library with resources, from one resource table
  local res=() pkgs=()
  for dir in $P/npm/*/android/src/main $P/aar/*; do
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
  done
  rm -rf $P/r && mkdir -p $P/r
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I $FRAMEWORK -J $P/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F $P/resources.ap_
}
prepare
case "${1:-test}" in
  test) mvn -B -ntp test ;;
  start) mvn -q test -Dtest=StartExample ;;
  server) mvn -q compile exec:java -Dexec.mainClass=homework.server.HomeworkServer -Dexec.args="${2:-8089}" ;;
  *) echo "usage: $0 [test|start|server [PORT]]" >&2; exit 2 ;;
esac
