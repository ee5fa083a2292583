#!/bin/bash
# The example command: builds the app, then runs the example of the library calls that no screen makes
# (stubs.start.Example) under Robolectric with the stand-ins, as the start runs the app; the pad's new
# name is given (see README.md).
START_CLASS=stubs.start.Example exec "$(dirname "$0")/start.sh" "$@"
