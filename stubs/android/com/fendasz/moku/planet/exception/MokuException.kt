// Stand-in for the Moku task-wall SDK: the error MokuHelper.startSdk throws.
package com.fendasz.moku.planet.exception

class MokuException(message: String) : Exception(message)
