package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.ObservableUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import io.reactivex.Observable

/**
 * Starts the scanning and return an observable of BLEDevice
 */
class ScanningUseCase(

) : ObservableUseCase<BLEDevice, Void?>() {


    override fun buildUseCaseObservable(params: Void?): Observable<BLEDevice> {
        // Forwards each scanned device, the scan's error and its end at the timeout.
        return Observable.create{ emmiter ->
            emmiter.setDisposable(BLEManagerDataRepository.startScanning( 15).subscribe({device ->

                emmiter.onNext(device)
            }, { emmiter.onError(it) }, { emmiter.onComplete() }))
        }

    }

}
