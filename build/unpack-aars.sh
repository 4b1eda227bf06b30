#!/usr/bin/env bash
# Unzips each AAR that Maven copied into its own folder (for its res and manifest) and puts its
# classes.jar and libs/*.jar into the class output folder, which is on the compile and test class paths.
set -e
aars=$1
classes=$2
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        fi
    done
done
