#!/bin/sh
# Stand-in for the host's shutdown script, which the agent runs when a power failure outlasts its
# countdown (com.galberio.util.Shutdown). It powers nothing off: it only appends a line to
# ups_shut.log in the data folder ($ALLUSERSPROFILE, else the working folder).
# Shutdown runs ./ups_shut.sh of the working folder (run/ holds a link to this file), then the
# power-off command.
echo "$(date) host shutdown requested by the UPS agent" >> "${ALLUSERSPROFILE:-.}/ups_shut.log"
